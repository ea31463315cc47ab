package xml.parsing;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log2.Logger;

/**
 * Pull-parser driver that keeps a stack of open elements and reports events to subclasses. The
 * stack exists only while parseWithEncoding() runs: it is created at START_DOCUMENT and nulled at
 * END_DOCUMENT or on stop. Outside a parse, getDepth() and the methods built on it throw
 * NullPointerException.
 */
public abstract class AbstractXmlParser {
	private Stack<ParsedElement> elementStack;
	/**
	 * stop() sets this and nothing resets it, so any later parse returns right after handling
	 * START_DOCUMENT.
	 */
	private Boolean stopped = Boolean.FALSE;

	/**
	 * Returns null rather than an empty map when there are no attributes; getAttribute() handles
	 * null.
	 */
	private Map<String, String> extractAttributes(XmlPullParser parser) {
		int count = parser.getAttributeCount();
		if (count == 0) {
			return null;
		}

		Map<String, String> attributes = new HashMap<String, String>(count);
		for (int i = 0; i < count; i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return attributes;
	}

	protected abstract void onTextNode(ParsedElement element, String text, boolean isWhitespace);
	protected abstract void onDocumentEnd();
	protected abstract void onDocumentStart();
	protected abstract void onElementEnd(ParsedElement parsedElement);
	protected abstract void onElementStart(ParsedElement parsedElement);

	/**
	 * Get the ancestor of the current element. If the 'level' is 0 or negative, this method
	 * returns the current element. If 'level' is 1, this method returns the parent of the
	 * current element.<br>
	 * <br>
	 * If there are less ancestors than 'level', then null is returned.
	 * 
	 * @param level the ancestor level
	 * @return the ancestor of the current element.
	 */
	public ParsedElement getAncestor(int level) {
		// depth is like this:
		//   current element is a top level element --- depth is 1. 
		//   current element is the child of a top level element --- depth is 2.
		int depth = getDepth();
		if (depth <= 0) {
			return null;
		}

		// Example: with depth 3 (root, child, grandchild), level 1 gives elementAt(1), the child;
		// level 2 gives elementAt(0), the root; level 3 gives null.
		if (depth <= level) {
			return null;
		}

		if (level <= 0) {
			return elementStack.peek();
		} else {
			return elementStack.elementAt(depth - level - 1);
		}
	}

	/**
	 * Get the depth of the XML tree at the current position. When the current element is
	 * the root element, the depth is 1.
	 * 
	 * @return depth of XML tree.
	 */
	public int getDepth() {
		return elementStack.size();
	}

	/**
	 * Get the parent of the current element. If the current element is a top level element, this method
	 * returns null.
	 * 
	 * @return the parent element of the current element.
	 */
	public ParsedElement getParent() {
		return getAncestor(1);
	}

	/**
	 * Get the root element.
	 * 
	 * @return the root element.
	 */
	public ParsedElement getRoot() {
		// Unlike getAncestor(), this throws NoSuchElementException when no element is open.
		return elementStack.firstElement();
	}

	protected void parse(InputStream is) throws IOException, XmlPullParserException {
		parseWithEncoding(is, "UTF-8");
	}

	protected void parseWithEncoding(InputStream is, String encoding) throws IOException, XmlPullParserException {
		// A null stream is logged and ignored: no callback runs and nothing is thrown.
		if (is == null) {
			Logger.error("AbstractXmlParser", "InputStream is null.");
			return;
		}

		// An empty or null encoding falls back to the same UTF-8 default that parse() uses.
		if (encoding == null || encoding.length() == 0) {
			encoding = "UTF-8";
		}

		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Logger.error("AbstractXmlParser", "Failed to XmlPullParserFactory.newInstance(). ", e);
			// Rethrown after logging, so callers still see the failure.
			throw e;
		}
		// With namespaces on, getName() returns the local name without the prefix.
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, encoding);

		boolean isWhitespace;
		int eventType = parser.getEventType();
		ParsedElement element;
		String text, elementName;
		while (true) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT: {
				Logger.verbose("AbstractXmlParser", "START_DOCUMENT");

				// The stack is created here; the pull parser always reports START_DOCUMENT first,
				// so later events find it set.
				elementStack = new Stack<ParsedElement>();
				onDocumentStart();
				break;
			}

			case XmlPullParser.START_TAG: {
				elementName = parser.getName();
				Logger.verbose("AbstractXmlParser", "START_TAG. elementName=[" + elementName + "]");

				element = new ParsedElement(elementName);
				element.setAttributes(extractAttributes(parser));

				elementStack.push(element);
				onElementStart(element);
				break;
			}

			case XmlPullParser.TEXT: {
				text = parser.getText();
				Logger.verbose("AbstractXmlParser", "TEXT. text=[" + text + "]");

				element = elementStack.peek();
				// Text goes only to the innermost open element, and split text events are
				// concatenated. A parent's text therefore excludes its children's text.
				element.appendText(text);

				isWhitespace = parser.isWhitespace();
				onTextNode(element, text, isWhitespace);
				break;
			}

			// next() reports CDATA content as TEXT, so it reaches onTextNode through the TEXT
			// case.
			case XmlPullParser.CDSECT: {
				Logger.verbose("AbstractXmlParser", "CDSECT");
				break;
			}

			case XmlPullParser.END_TAG: {
				Logger.verbose("AbstractXmlParser", "END_TAG. elementName=[" + parser.getName() + "]");

				// The element is still on the stack during onElementEnd, so getDepth() and
				// getParent() there still count it.
				onElementEnd(elementStack.peek());
				elementStack.pop();
				break;
			}

			case XmlPullParser.DOCDECL: {
				Logger.verbose("AbstractXmlParser", "DOCDECL");

				break;
			}

			case XmlPullParser.END_DOCUMENT: {
				Logger.verbose("AbstractXmlParser", "END_DOCUMENT");

				onDocumentEnd();

				// The stack is dropped only after onDocumentEnd() returns, so the callback can
				// still use getRoot().
				elementStack.clear();
				elementStack = null;
				
				return;
			}

			case XmlPullParser.COMMENT: {
				Logger.verbose("AbstractXmlParser", "COMMENT");

				break;
			}

			default:
				break;
			}

			// check parsing interruption
			synchronized (stopped) {
				// Checked after each event is handled, so the current event still reaches its
				// callback. A stopped parse never calls onDocumentEnd().
				if (stopped) {
					Logger.info("AbstractXmlParser", "Return parseXml() method because stop() method was called.");
					elementStack.clear();
					elementStack = null;
					return;
				}
			}

			eventType = parser.next();
		}
	}

	/**
	 * Meant to be called from another thread; parsing ends after the event being handled.
	 */
	protected void stop() {
		synchronized (stopped) {
			Logger.debug("AbstractXmlParser", "stop() is called.");
			stopped = Boolean.TRUE;
		}
	}

	public class ParsedElement {
		private StringBuilder textBuilder = null;
		private Map<String, String> attributes = null;
		private String name;

		public ParsedElement(String elementName) {
			name = elementName;
		}

		protected void appendText(String text) {
			// Stays null until text arrives, so getText() returns an empty string for elements
			// without text.
			if (textBuilder == null) {
				textBuilder = new StringBuilder(text);
			} else {
				textBuilder.append(text);
			}
		}

		protected void setAttributes(Map<String, String> attributes) {
			this.attributes = attributes;
		}

		/**
		 * Get the value of an attribute. If the attribute is not specified, the null is returned.
		 * 
		 * @param name the name of an attribute.
		 * @return the value of an attribute.
		 */
		public String getAttribute(String name) {
			if (attributes == null) {
				return null;
			}

			return attributes.get(name);
		}

		/**
		 * Get the name of this element.
		 * 
		 * @return the name of this element.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Get the text value of this element.
		 * 
		 * @return the text value of this element.
		 */
		public String getText() {
			if (textBuilder == null) {
				return "";
			}

			return textBuilder.toString();
		}
	}
}

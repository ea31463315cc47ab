package xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

import app.log2.Logger;
import xml.parsing.AbstractXmlParser;

/**
 * Reads a map from an XML asset. The children of the root element are its entries, each named by
 * its "name" attribute: &lt;string&gt; gives its text, &lt;list&gt; a list of the texts of its
 * &lt;item&gt; children, and &lt;map&gt; a nested map of the same form.
 */
public class XmlMapParser extends AbstractXmlParser {
	private final HashMap<String, Object> result = new HashMap<String, Object>();
	// The map or list each open element adds to; null for an element that holds text.
	private final Stack<Object> containers = new Stack<Object>();

	/**
	 * An unreadable document gives the entries read up to the error.
	 */
	public static HashMap<String, Object> parse(Context context, InputStream is) {
		XmlMapParser parser = new XmlMapParser();
		try {
			parser.parse(is);
		} catch (IOException | XmlPullParserException e) {
			Logger.error("XmlMapParser", "failed to parse the map", e);
		}
		return parser.result;
	}

	@SuppressWarnings("unchecked")
	private static void add(Object container, String name, Object value) {
		if (container instanceof List) {
			((List<Object>) container).add(value);
		} else if (container instanceof Map && name != null) {
			((Map<String, Object>) container).put(name, value);
		}
	}

	@Override
	protected void onDocumentStart() {
	}

	@Override
	protected void onDocumentEnd() {
	}

	@Override
	protected void onElementStart(ParsedElement element) {
		if (getDepth() == 1) {
			containers.push(result);
			return;
		}
		Object child = null;
		if ("map".equals(element.getName())) {
			child = new HashMap<String, Object>();
		} else if ("list".equals(element.getName())) {
			child = new ArrayList<Object>();
		}
		if (child != null) {
			add(containers.peek(), element.getAttribute("name"), child);
		}
		containers.push(child);
	}

	@Override
	protected void onElementEnd(ParsedElement element) {
		Object container = containers.pop();
		if (container == null && !containers.isEmpty()) {
			add(containers.peek(), element.getAttribute("name"), element.getText().trim());
		}
	}

	@Override
	protected void onTextNode(ParsedElement element, String text, boolean isWhitespace) {
	}
}

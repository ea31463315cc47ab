/*
 * Reads the XML body of a login response by handling callbacks from AbstractXmlParser. It records
 * the root element's name and the text of a "result" element that sits directly under a "response"
 * root, then stops parsing at once. Each call to parse creates a new LoginContent, which the
 * callbacks fill in, and returns it; LoginContent.validate then turns a bad root or result into a
 * WpbException with an error code.
 */
package com.garrebex.voip.android.smartpbx.server;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import com.garrebex.voip.android.smartpbx.server.WpbException.ErrorCode;

import app.ssl.BaseHttpResponse;
import app.log2.Logger;
import xml.parsing.AbstractXmlParser;

public class LoginInfoParser extends AbstractXmlParser
{

    /**
     * Created fresh on each parse call and written by the callbacks. A reused parser therefore
     * returns a new object each time.
     */
    private LoginContent content;

    public LoginInfoParser()
    {
        super();
    }

    @Override
    protected void onDocumentEnd()
    {
        // DO NOTHING

    }

    @Override
    protected void onDocumentStart()
    {
        // DO NOTHING
    }

    @Override
    protected void onElementEnd( ParsedElement elem )
    {
        String elementName = elem.getName();

        int depth = getDepth();

        // With "<response><result>OK</result></response>", the end of result occurs at depth 2
        // under response, so result becomes "OK" and stop() skips the rest of the document.
        if ( depth == 2 && getParent().getName().equals( "response" ) && elementName.equals( "result" ) )
        {
            content.result = elem.getText();
            stop();
        }

    }

    @Override
    protected void onElementStart( ParsedElement elem )
    {
        int depth = getDepth();

        // Depth 1 is the document's root element, whose name validate checks.
        if ( depth == 1 )
        {
            // save root element
            content.root = elem.getName();
        }
    }

    @Override
    protected void onTextNode( ParsedElement currentElement, String spaceTrimmed, boolean hasEntityTrailer )
    {
        // DO NOTHING
    }

    /**
     * parse a xml
     * 
     * @param in xml input stream
     * @param contentType content-type
     * @param charsetName encoding type
     * @return parsed xml value
     * @throws XmlPullParserException 
     * @throws IOException 
     */
    public LoginContent parse( InputStream in, String contentType, String charsetName )
        throws IOException,
            XmlPullParserException
    {
        try
        {
            // content has to exist before parsing starts, because the callbacks write into it.
            content = new LoginContent( contentType );
            super.parseWithEncoding( in, charsetName );
        }
        catch ( XmlPullParserException e )
        {
            Logger.error( "LoginInfoParser", "Failed to parse xml. ", e );
            // Parse and IO errors are logged and rethrown unchanged, so the caller maps them to
            // its own error codes.
            throw e;
        }
        catch ( IOException e )
        {
            Logger.error( "LoginInfoParser", "Failed to parse xml. ", e );
            throw e;
        }

        return content;
    }

    /**
     * login api return xml structure
     * 
     */
    public class LoginContent extends BaseHttpResponse
    {

        // root element
        private String root   = null;

        private String result = null;

        /**
         * constructor
         * 
         * @param contentType content type
         */
        public LoginContent( String contentType )
        {
            super(contentType);
        }

        /**
         * Checks run in order: an "error" root gives EC9062, any other root that is not "response"
         * gives EC9071, a missing or empty result gives EC9063, and any result that is not "OK"
         * gives EC9064. The comparison uppercases the result first, so "ok" passes.
         */
        public void validate()
            throws WpbException
        {

            if ( root.equals( "error" ) )
            {
                throw new WpbException( ErrorCode.EC9062, "Root element is \"error\"." );
            }
            else if ( !root.equals( "response" ) )
            {
                throw new WpbException( ErrorCode.EC9071, "Unknown root element(" + root + "). " );
            }

            if ( result == null || result.length() == 0 )
            {
                throw new WpbException( ErrorCode.EC9063, "Invalid \"result\" element" );
            }
            else if ( !this.result.toUpperCase().equals( "OK" ) )
            {
                throw new WpbException( ErrorCode.EC9064, "\"Value of result\" element is NOT \"OK\"" );
            }

        }

        @Override
        public String toString()
        {

            StringBuilder builder = new StringBuilder();
            builder.append( "LoginContent:" ).append( "[" ).append( "root=[" ).append( root == null ? "null" : root )
                .append( "]," ).append( "result=[" ).append( result == null ? "null" : result ).append( "]," ).append( "]" );

            return builder.toString();
        }
    }

}

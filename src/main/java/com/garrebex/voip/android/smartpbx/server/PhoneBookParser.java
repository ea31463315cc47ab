/*
 * Reads the XML reply of a phonebook lookup through AbstractXmlParser callbacks into a
 * PhoneBookContent. It records the root element's name, the text of a "notLogin" root, and the
 * "name" and "image" children of an "entity" element under a "response" root. Parsing stops when
 * the entity element ends. parse creates a new content object on each call, and validate then
 * checks the root, the entity, the name and the image in that order, throwing a WpbException with
 * a distinct code for each failure.
 */
package com.garrebex.voip.android.smartpbx.server;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import com.garrebex.voip.android.smartpbx.server.WpbException.ErrorCode;

import app.ssl.BaseHttpResponse;
import app.log2.Logger;
import xml.parsing.AbstractXmlParser;

public class PhoneBookParser extends AbstractXmlParser
{

    private PhoneBookContent content;

    public PhoneBookParser()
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

        // Depth 3 means a direct child of entity. For
        // "<response><entity><name>A</name><image>/img/a.png</image></entity></response>", name
        // becomes "A" and imageUrl becomes "img/a.png".
        if ( depth == 3 && getParent().getName().equals( "entity" ) && getRoot().getName().equals( "response" ) )
        {
            if ( elementName.equals( "name" ) )
            {
                // name
                content.name = elem.getText();
            }
            else if ( elementName.equals( "image" ) )
            {

                // image
                content.imageUrl = elem.getText();

                // A single leading slash is removed only when more follows, so "/" itself is kept
                // as it is.
                if ( content.imageUrl != null && content.imageUrl.length() > 1 && content.imageUrl.charAt( 0 ) == '/' )
                {
                    content.imageUrl = content.imageUrl.substring( 1, content.imageUrl.length() );
                }

                Logger.debug( "PhoneBookParser", "elementFinished : " + content.imageUrl );
            }

        }
        else if ( depth == 2 && getParent().getName().equals( "response" ) && elementName.equals( "entity" ) )
        {
            content.entity = elem.getText();
            Logger.debug( "PhoneBookParser", "elementFinished <entity> : " + elem.getText() );
            // Ends parsing at the close of entity, so anything after it is never read.
            stop();
        }
        else if ( depth == 1 && elementName.equals( "notLogin" ) )
        {
            content.rootValue =elem.getText();
        }

    }

    @Override
    protected void onElementStart( ParsedElement elem )
    {
        int depth = getDepth();

        // Depth 1 is the root element, whose name validate uses to choose the error path.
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
    public PhoneBookContent parse( InputStream in, String contentType, String charsetName )
        throws IOException,
            XmlPullParserException
    {
        try
        {
            // Each call starts with empty content, so values from an earlier parse do not carry
            // over.
            content = new PhoneBookContent( contentType );
            super.parseWithEncoding( in, charsetName );
        }
        catch ( XmlPullParserException e )
        {
            Logger.error( "PhoneBookParser", "Failed to parse xml. ", e );
            // Errors are logged and rethrown unchanged for the caller to map.
            throw e;
        }
        catch ( IOException e )
        {
            Logger.error( "PhoneBookParser", "Failed to parse xml. ", e );
            throw e;
        }

        return content;
    }

    /**
     * phonebook api return xml structure
     * 
     */
    public class PhoneBookContent extends BaseHttpResponse
    {

        // root element
        private String root               = null;
        private String rootValue          = null;

        // entity value
        private String entity             = null;
        private String name               = null;
        private String imageUrl           = null;
        /**
         * Defaults to false, so an empty entity passes validate unless a caller sets it.
         */
        private boolean failOnEmptyEntity = false;

        /**
         * constructor
         * 
         * @param contentType content type
         */
        public PhoneBookContent( String contentType )
        {
            super(contentType);
        }

        /**
         * get image url
         * 
         * @return image url
         */
        public String getImageUrl()
        {
            return imageUrl;
        }

        /**
         * get name
         * 
         * @return name
         */
        public String getName()
        {
            return name;
        }

        /**
         * set fail on empty entity
         * 
         * @param fail fail on empty entity
         */
        public void setFailOnEmptyEntity( boolean fail )
        {
            this.failOnEmptyEntity = fail;
        }

        /**
         * Order of checks: an "error" root gives EC9062; a "notLogin" root gives EC9065 when its
         * text is "true" in any case and EC9071 otherwise; any other root that is not "response"
         * gives EC9071; a missing entity gives EC9066; an empty entity gives EC9067 only when
         * failOnEmptyEntity is set; a blank name gives EC9068; and a blank image gives EC9069.
         */
        public void validate()
            throws WpbException
        {

            if ( root.equals( "error" ) )
            {
                throw new WpbException( ErrorCode.EC9062, "Root element is \"error\"." );
            }
            else if ( root.equals( "notLogin" ) )
            {
                if ( rootValue != null && rootValue.equalsIgnoreCase( "true" ) )
                {
                    throw new WpbException( ErrorCode.EC9065, "Root element is \"notLogin\" and value=[" + rootValue
                        + "]." );
                }
                else
                {
                    throw new WpbException( ErrorCode.EC9071, "Root element is \"notLogin\" and unknown value=[" + rootValue
                            + "]." );
                }
            }
            else if ( !root.equals( "response" ) )
            {
                throw new WpbException( ErrorCode.EC9071, "Unknown root element(" + root + "). " );
            }

            if ( entity == null )
            {
                throw new WpbException( ErrorCode.EC9066, "\"entity\" element is not found." );
            }
            else if ( entity.length() == 0 && failOnEmptyEntity )
            {
                throw new WpbException( ErrorCode.EC9067, "\"entity\" element is empty." );
            }

            // trim() makes a name of only spaces count as missing.
            if ( name == null || name.trim().length() == 0 )
            {
                throw new WpbException( ErrorCode.EC9068, "\"name\" element is not found or empty." );
            }

            if ( imageUrl == null || imageUrl.trim().length() == 0 )
            {
                throw new WpbException( ErrorCode.EC9069, "\"image\" element is not found or empty." );
            }
        }

        @Override
        public String toString()
        {

            StringBuilder builder = new StringBuilder();
            // Lists root, rootValue, name and imageUrl; entity and failOnEmptyEntity are left out.
            builder.append( "PhoneBookContent:" ).append( "[" ).append( "root=[" ).append( root == null ? "null" : root )
                .append( "]," ).append( "rootValue=[" ).append( rootValue == null ? "null" : rootValue ).append( "]," ).append( "name=[" )
                .append( name == null ? "null" : name ).append( "]," ).append( "imageUrl=[" )
                .append( imageUrl == null ? "null" : imageUrl ).append( ']' ).append( "]" );

            return builder.toString();
        }
    }

}

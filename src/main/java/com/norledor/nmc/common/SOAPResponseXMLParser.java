/*
 * Every end tag's trimmed text is matched by its local name. return keeps the raw text, and
 * Status, OwnerName, IndexNo and ReceiptNo fill one SoapResponse, made on the first of them. The
 * text buffer is reset at every start tag and every end tag, so a value holds only the text
 * directly inside its own element.
 */
package com.norledor.nmc.common;

import com.norledor.nmc.entities.SoapResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the tax services' SOAP answers, used for two parses in turn: first the SOAP
 * envelope, whose return element carries the receipt document as escaped text
 * ({@link #GetReturnData()}), then that document ({@link #getSoapResponse()}). Elements are
 * matched on their name without namespace prefix, ignoring case.
 */
public class SOAPResponseXMLParser extends DefaultHandler
{
    String returnData;
    SoapResponse soapResponse;
    StringBuilder text = new StringBuilder();

    @Override
    public void characters( char[] ch, int start, int length ) throws SAXException
    {
        super.characters( ch, start, length );
        // Appended because the parser may deliver one element's text in several chunks.
        text.append( ch, start, length );
    }

    @Override
    public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
    {
        super.startElement( uri, localName, qName, attributes );
        text.setLength( 0 );
    }

    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
        super.endElement( uri, localName, qName );

        // Without a colon, indexOf returns -1 and +1 gives 0, so the whole name is kept.
        // "soap:Body" becomes "Body".
        String name = qName.substring( qName.indexOf( ':' ) + 1 );
        String value = text.toString().trim();

        // The SAX parser has already unescaped the character data, so returnData is plain XML text
        // that can go straight into the second parse.
        if( name.equalsIgnoreCase( "return" ) )
            returnData = value;
        else if( name.equalsIgnoreCase( "Status" ) )
            getOrCreateResponse().Status = value;
        else if( name.equalsIgnoreCase( "OwnerName" ) )
            getOrCreateResponse().OwnerName = value;
        else if( name.equalsIgnoreCase( "IndexNo" ) )
            getOrCreateResponse().IndexNo = value;
        else if( name.equalsIgnoreCase( "ReceiptNo" ) )
            getOrCreateResponse().ReceiptNo = value;

        text.setLength( 0 );
    }

    /**
     * Made only when the first receipt field arrives, so soapResponse stays null for an envelope
     * that holds none of them.
     */
    SoapResponse getOrCreateResponse()
    {
        if( soapResponse == null )
            soapResponse = new SoapResponse();
        return soapResponse;
    }

    /**
     * The text of the envelope's return element (itself an XML document), or null if there was none.
     */
    public String GetReturnData()
    {
        return returnData;
    }

    /**
     * The receipt read from the return document, or null when it held no Status element.
     */
    public SoapResponse getSoapResponse()
    {
        // OwnerName, IndexNo or ReceiptNo without a Status still yields null, so a caller only
        // ever gets a response that has a status.
        if( soapResponse == null || soapResponse.Status == null )
            return null;
        return soapResponse;
    }
}

/*
 * Builds the menu list over one SAX parse. startElement opens a new list at menus and a new item
 * at menu, and characters buffers the text. endElement copies the trimmed text into a field of the
 * current item, or appends the item when menu closes. Tag names are matched ignoring case.
 */
package com.norledor.nmc.common;

import com.norledor.nmc.entities.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for assets/xml_menus.xml that builds one MenuItem per menu element:
 * {@code <menus><menu><id/><title/><categoryid/><titleinmarathi/></menu>...</menus>}.
 */
public class MenuXMLParser extends DefaultHandler
{
    /**
     * The id, title, categoryid and titleinmarathi tags write to this item, so they must sit
     * inside a menu element.
     */
    MenuItem currentMenuItem;
    /**
     * Made only at a menus element, so a second menus element starts a new list and drops the
     * items read so far.
     */
    List< MenuItem > menuItems;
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

        if( qName.equalsIgnoreCase( "menus" ) )
            menuItems = new ArrayList< MenuItem >();
        else if( qName.equalsIgnoreCase( "menu" ) )
            currentMenuItem = new MenuItem();

        // Cleared at every start tag so that whitespace between a parent's children doesn't prefix
        // the first child's text.
        text.setLength( 0 );
    }

    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
        super.endElement( uri, localName, qName );

        String value = text.toString().trim();
        // id and categoryid go through Integer.parseInt, so empty or non-numeric text throws
        // NumberFormatException out of the handler.
        if( qName.equalsIgnoreCase( "id" ) )
            currentMenuItem.Id = Integer.parseInt( value );
        else if( qName.equalsIgnoreCase( "title" ) )
            currentMenuItem.Title = value;
        else if( qName.equalsIgnoreCase( "categoryid" ) )
            currentMenuItem.CategoryId = Integer.parseInt( value );
        else if( qName.equalsIgnoreCase( "titleinmarathi" ) )
            currentMenuItem.TitleInMarathi = value;
        else if( qName.equalsIgnoreCase( "menu" ) )
            menuItems.add( currentMenuItem );

        // Also cleared after every end tag, so text left after a child closes, such as the
        // whitespace before the closing menu tag, isn't read as the parent's value.
        text.setLength( 0 );
    }

    /**
     * The parsed menu items; null if no menus element was parsed.
     */
    public List< MenuItem > getMenuList()
    {
        return menuItems;
    }
}

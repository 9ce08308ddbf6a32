/*
 * SAX handler that builds ComplaintDepartment objects. A department tag starts the list, an item
 * tag starts a department that is added when the item closes, and a typical tag starts its
 * complaint list. Element text builds up between tags and is assigned when id, title or
 * complainttitle closes.
 */
package com.norledor.nmc.common;

import com.norledor.nmc.entities.ComplaintDepartment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ComplaintDepartmentXMLParser extends DefaultHandler
{
	ComplaintDepartment currentDepartment;
	List< ComplaintDepartment > departments;
	String text = "";

	@Override
	public void characters( char[] ch, int start, int length ) throws SAXException
	{
		super.characters( ch, start, length );
		// SAX may split one text node across several calls, so the chunks are appended rather than
		// assigned.
		text += new String( ch, start, length );
	}

	@Override
	public void endElement( String uri, String localName, String qName ) throws SAXException
	{
		super.endElement( uri, localName, qName );

		// A non-numeric id makes Integer.parseInt throw NumberFormatException, which ends the
		// parse.
		if( qName.equalsIgnoreCase( "id" ) )
			currentDepartment.DepartmentId = Integer.parseInt( text );
		else if( qName.equalsIgnoreCase( "title" ) )
			currentDepartment.DepartmentName = text;
		else if( qName.equalsIgnoreCase("complainttitle") )
			currentDepartment.lstTypicalComplaints.add( text );
		else if( qName.equalsIgnoreCase( "item" ) )
			departments.add( currentDepartment );
		text = "";

	}

	/**
	 * Stays null until a department tag is seen.
	 */
	public List< ComplaintDepartment > getComplaintDepartments()
	{
		return departments;
	}

	@Override
	public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
	{
		super.startElement( uri, localName, qName, attributes );

		if( qName.equalsIgnoreCase( "department" ) )
			departments = new ArrayList< ComplaintDepartment >();
		else if(qName.equalsIgnoreCase( "item" ))
			currentDepartment = new ComplaintDepartment();
		else if( qName.equalsIgnoreCase( "typical" ) )
			currentDepartment.lstTypicalComplaints = new ArrayList<>();

		text = "";
	}
}

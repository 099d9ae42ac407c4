package com.brilazo.parsers;

import android.util.Log;

import com.brilazo.extraclass.PointLocalization;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds points from formatted_address, location, lat and lng tags. lat and lng count only while
 * inside location.
 */
public class HandlerPointParser extends DefaultHandler {
	private boolean in_latitude = false;
	private boolean in_longitude = false;
	private boolean in_adress = false;
	private boolean in_location = false;
	private boolean error = false;
	
	private List<PointLocalization> points;
	
	private PointLocalization point;
	private String errorText;
	/** The text of the element being read, which SAX may hand over in several chunks. */
	private final StringBuilder text = new StringBuilder();
	
	@Override
	public void startDocument() throws SAXException {
		points = new ArrayList<PointLocalization>();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}
	
	public List<PointLocalization> getPoints() {
		return points;
	}
	
	public String getTextError(){
		return errorText;
	}

	public boolean getError(){
		return error;
	}
	
	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		text.setLength(0);
		if (localName.equals("formatted_address")) {
			in_adress = true;
			point = new PointLocalization();
		}else if (localName.equals("location")) {
			// in_location gates lat and lng, so tags with those names outside a location element
			// are ignored.
			in_location = true;
		}else if (localName.equals("lat") && in_location) {
			in_latitude = true;
		}else if (localName.equals("lng") && in_location) {
			in_longitude = true;
		}
	}
	
	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("formatted_address")) {
			in_adress = false;
		}else if (localName.equals("location")) {
			in_location = false;
		}else if (localName.equals("lat") && in_location) {
			in_latitude = false;
		}else if (localName.equals("lng") && in_location) {
			// location closes after lng, so in_location is still true here. The point is added
			// once its longitude is set.
			in_longitude = false;
			points.add(point);
		}		
	}
	
	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
		String chars = text.toString().trim();
		if (in_adress) {
			// Each address starts a new point, and lat and lng then fill the latest one. An
			// address must therefore come before its location.
			point.setDirGoogle(chars);
			Log.v("Hospital", "New Adresss= " + chars);
		}else if (in_latitude) {
			Log.v("Hospital", "New Latitude= " + chars);
			// Non-numeric text throws NumberFormatException out of this callback.
			point.setLatitud(Double.parseDouble(chars));
		}else if (in_longitude) {
			Log.v("Hospital", "New Longitude= " + chars);
			point.setLongitud(Double.parseDouble(chars));
		}
	}
}

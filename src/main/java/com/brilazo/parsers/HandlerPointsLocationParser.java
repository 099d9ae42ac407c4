/*
 * Reads a list of PointLocalization entries and a count from one XML response through SAX
 * callbacks, logging each value under the parse tag. The start of a CodigoPoint tag creates the
 * point that later tags fill in. Each recognised tag raises a flag, and characters writes the
 * trimmed text to the matching field of the current point. A closing tag whose name contains entry
 * adds that point to the list. Results are read after the parse through getPoints, getCount,
 * getError and getTextError.
 */
package com.brilazo.parsers;

import android.util.Log;

import com.brilazo.extraclass.PointLocalization;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerPointsLocationParser extends DefaultHandler {
	private boolean in_codigopoint = false;
	private boolean in_tipo = false;
	private boolean in_NombrePoint = false;
	private boolean in_Latitud = false;
	private boolean in_Longitud = false;
	private boolean in_DireccionGoogle = false;
	private boolean in_DP = false;
	private boolean in_error = false;
	private boolean in_count = false;
	private boolean error = false;

	private List<PointLocalization> points;
	private PointLocalization point;

	/**
	 * Holds 0, or whatever setCount stored, until a count element's text is parsed into it.
	 */
	private int count;

	private String errorText;
	/** The text of the element being read, which SAX may hand over in several chunks. */
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		// A new list is made for each document. point is not reset here, so it still refers to the
		// last point of any earlier parse until a CodigoPoint tag replaces it.
		points = new ArrayList<PointLocalization>();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}


	public List<PointLocalization> getPoints() {
		return points;
	}

	public int getCount(){
		return count;
	}

	public void setCount(int count){
		this.count = count;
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
		// The tests run in order and look for substrings, so the first branch that matches decides
		// the flag. Names containing TipoVia are kept from raising in_tipo.
		if (localName.contains("count")) {
			in_count = true;
		}else if (localName.contains("CodigoPoint")) {
			in_codigopoint = true;
			point = new PointLocalization();
		}else if (localName.contains("Tipo") && !localName.contains("TipoVia")){ 
			in_tipo = true;
		}else if (localName.contains("DP")) {
			in_DP = true;
		}else if (localName.contains("NombrePoint")) {
			in_NombrePoint = true;
		}else if (localName.contains("Latitud")) {
			in_Latitud = true;
		}else if (localName.contains("Longitud")) {
			in_Longitud = true;
		}else if (localName.contains("DireccionGoogle") && !localName.contains("null")){
			in_DireccionGoogle = true;
		}else if (localName.contains("error")){
			in_error = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// This runs before and apart from the flag chain, so any closing tag whose name contains
		// entry adds the current point, even one already in the list.
		if (localName.contains("entry")){
			points.add(point);
		}
		if (localName.contains("count")) {
			in_count = false;
		}else if (localName.contains("CodigoPoint")) {
			in_codigopoint = false;
		}else if (localName.contains("Tipo") && !localName.contains("TipoVia")){ 
			in_tipo = false;
		}else if (localName.contains("DP")) {
			in_DP = false;
		}else if (localName.contains("NombrePoint")) {
			in_NombrePoint = false;
		}else if (localName.contains("Latitud")) {
			in_Latitud = false;
		}else if (localName.contains("Longitud")) {
			in_Longitud = false;
		}else if (localName.contains("DireccionGoogle")) {
			in_DireccionGoogle = false;
		}else if (localName.contains("error")) {
			in_error = false;
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
		String chars = text.toString().trim();
		// This is independent of the point chain, so the count text is parsed while any point flag
		// is also up. The parse is redone for each chunk, turning chunks 3 then 0 into 3 and then
		// 30. Text that is not an integer throws.
		if (in_count) {
			Log.v("parse", "count= " + chars);
			count = Integer.parseInt(chars);
		}
		if (in_codigopoint) {
			Log.v("parse", "in_codigopoint= " + chars);
			// A new point is created only at a CodigoPoint tag, so CodigoPoint must precede its
			// entry's other fields.
			point.setId(chars);

		}else if (in_tipo){
			Log.v("parse", "in_tipo= " + chars);
			// NumberFormatException is caught here only, so a bad Tipo leaves tipo unchanged.
			// Latitud and Longitud still throw through Double.parseDouble.
			try{
				point.setTipo(Integer.parseInt(chars));
			}catch(NumberFormatException e){

			}
		}else if (in_DP){
			Log.v("parse", "in_DP= " + chars);
			point.setCp(chars);
		}else if (in_NombrePoint){
			Log.v("parse", "in_NombrePoint= " + chars);
			point.setNombre(chars);
		}else if (in_Latitud){
			Log.v("parse", "in_Latitud= " + chars);
			point.setLatitud(Double.parseDouble(chars));
		}else if (in_Longitud){
			Log.v("parse", "in_Longitud= " + chars);
			point.setLongitud(Double.parseDouble(chars));
		}else if (in_DireccionGoogle){
			Log.v("parse", "in_DireccionGoogle= " + chars);
			point.setDirGoogle(chars);
		}else if (in_error){
			// Any text inside an error element marks the parse as failed. Later error text
			// replaces earlier error text, and the flag stays true.
			errorText = chars;
			error = true;
		}
	}
}

/*
 * Collects a list of PointLocalization entries and an entry count from one XML response through
 * SAX callbacks. startElement raises a flag for each recognised tag and starts a new point at each
 * CodigoPoint tag. characters passes the trimmed element text to the flagged field of that point.
 * endElement lowers the flag and appends the current point to the list whenever the closing tag's
 * name contains entry. getPoints, getCount, getError and getTextError give the results once the
 * parse is done.
 */
package com.brilazo.parsers;

import android.util.Log;

import com.brilazo.extraclass.PointLocalization;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerLocalizatedPointsParser extends DefaultHandler {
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
	 * Starts at 0 and keeps any value passed to setCount until the text of a count element
	 * replaces it.
	 */
	private int count;

	private String errorText;
	/** The text of the element being read, which SAX may hand over in several chunks. */
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		// Only the list is created for each document. point stays null until the first CodigoPoint
		// tag.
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
		// Every test is a substring test, and the first matching branch wins. Tipo raises in_tipo
		// only when the name does not also contain TipoVia.
		if (localName.contains("count")) {
			in_count = true;
		}else if (localName.contains("CodigoPoint")) {
			in_codigopoint = true;
			// Each CodigoPoint opens a new point, and the fields that follow in the same entry are
			// written to it.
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
		// This check sits outside the chain below, so every end tag containing entry appends the
		// point as it stands. An entry without its own CodigoPoint appends the previous point a
		// second time, or null if no point exists yet.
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
		Log.v("Localizaded", "Text= " + chars);
		// This is a separate if rather than part of the chain, so count is parsed even while a
		// point flag is raised. Chunks 1 then 2 set count to 1 and then 12. Text that is not a
		// number throws NumberFormatException.
		if (in_count) {
			Log.v("Localizaded", "count= " + chars);
			count = Integer.parseInt(chars);
		}
		if (in_codigopoint) {
			Log.v("Localizaded", "in_codigopoint= " + chars);
			point.setId(chars);

		}else if (in_tipo){
			Log.v("Localizaded", "in_tipo= " + chars);
			// A Tipo that is not an integer is skipped, and the point keeps its earlier tipo.
			// Latitud and Longitud below have no such catch and throw on bad text.
			try{
				point.setTipo(Integer.parseInt(chars));
			}catch(NumberFormatException e){

			}
		}else if (in_DP){
			Log.v("Localizaded", "in_DP= " + chars);
			point.setCp(chars);
		}else if (in_NombrePoint){
			Log.v("Localizaded", "in_NombrePoint= " + chars);
			point.setNombre(chars);
		}else if (in_Latitud){
			Log.v("Localizaded", "in_Latitud= " + chars);
			point.setLatitud(Double.parseDouble(chars));
		}else if (in_Longitud){
			Log.v("Localizaded", "in_Longitud= " + chars);
			point.setLongitud(Double.parseDouble(chars));
		}else if (in_DireccionGoogle){
			Log.v("Localizaded", "in_DireccionGoogle= " + chars);
			point.setDirGoogle(chars);
		}else if (in_error){
			// Later error text replaces earlier error text, and error is never reset to false by
			// this handler.
			errorText = chars;
			error = true;
		}
	}
}

/*
 * Builds one PointDetall from an XML response through SAX callbacks, and separately records any
 * error text. startDocument creates the point. startElement clears the text buffer and raises one
 * in_ flag for each recognised tag. characters passes the trimmed text gathered so far to the
 * setter for the first raised flag, and endElement lowers that flag again. Callers should read
 * getPoint, getError and getTextError after the parse returns, because the point is filled in
 * while the document streams.
 */
package com.brilazo.parsers;

import android.util.Log;

import com.brilazo.extraclass.PointDetall;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerDetallePointParser extends DefaultHandler {
	/**
	 * Each in_ flag is true between its start and end tag. characters tests the flags in a fixed
	 * order, so if two were raised at once, only the first one in that order receives the text.
	 */
	private boolean in_codigopoint = false;
	private boolean in_tipo = false;
	private boolean in_NombrePoint = false;
	private boolean in_telefono = false;
	private boolean in_Horario24 = false;
	private boolean in_HorarioOF = false;
	private boolean in_HorarioSA = false;
	private boolean in_HorarioEN = false;
	private boolean in_Latitud = false;
	private boolean in_Longitud = false;
	private boolean in_DireccionGoogle = false;
	private boolean in_DP = false;
	private boolean in_error = false;
	/**
	 * Once set to true by an error element it is never cleared here. startDocument only replaces
	 * point, so this flag and errorText carry over if the same handler parses a second document.
	 */
	private boolean error = false;

	private PointDetall point;
	
	private String errorText;
	/** The text of the element being read, which SAX may hand over in several chunks. */
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		Log.v("pDet", "startDocument=");
		// A new point is made for each document, so getPoint returns null until a parse has begun.
		point = new PointDetall();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	public PointDetall getPoint() {
		return point;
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
		// Emptying the buffer at every opening tag keeps one element's text from running into the
		// next element's text.
		text.setLength(0);
		// Tags are matched by substring, except Tipo, which must equal the whole local name. The
		// first matching branch wins, so a name containing both CodigoPoint and another key only
		// raises in_codigopoint.
		if (localName.contains("CodigoPoint")) {
			in_codigopoint = true;
		}else if (localName.compareTo("Tipo")==0) {
			in_tipo = true;
		}else if (localName.contains("DP")) {
			in_DP = true;
		}else if (localName.contains("Telefono")) {
			in_telefono = true;
		}else if (localName.contains("Horario24")) {
			in_Horario24 = true;
		}else if (localName.contains("HorarioOF")) {
			in_HorarioOF = true;
		}else if (localName.contains("HorarioSA")) {
			in_HorarioSA = true;
		}else if (localName.contains("HorarioEN")) {
			in_HorarioEN = true;
		}else if (localName.contains("NombrePoint")) {
			in_NombrePoint = true;
		}else if (localName.contains("Latitud")) {
			in_Latitud = true;
		}else if (localName.contains("Longitud")) {
			in_Longitud = true;
		}else if (localName.contains("DireccionGoogle") && !localName.contains("null")){
			// A DireccionGoogle name that also contains null raises no flag here, so its text
			// never reaches setDirGoogle.
			in_DireccionGoogle = true;
		}else if (localName.contains("error")){
			in_error = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The closing tag lowers its flag using the same name tests as startElement. Tags that
		// raised nothing fall through every branch.
		if (localName.contains("CodigoPoint")) {
			in_codigopoint = false;
		}else if (localName.compareTo("Tipo")==0) {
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
		}else if (localName.contains("Telefono")) {
			in_telefono = false;
		}else if (localName.contains("Horario24")) {
			in_Horario24 = false;
		}else if (localName.contains("HorarioOF")) {
			in_HorarioOF = false;
		}else if (localName.contains("HorarioSA")) {
			in_HorarioSA = false;
		}else if (localName.contains("HorarioEN")) {
			in_HorarioEN = false;
		}else if (localName.contains("error")) {
			in_error = false;
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		// The element's text so far is trimmed, so whitespace while a flag is set reaches the
		// setter as an empty string.
		text.append(ch, start, length);
		String chars = text.toString().trim();
		// A setter may run several times for one element, each time with longer text. For example,
		// chunks 4 then 2 inside Tipo call setTipo(4) and then setTipo(42), so the last call holds
		// the full value.
		if (in_codigopoint) {
			Log.v("pDet", "in_codigopoint=" + chars);
			point.setId(chars);
		}else if (in_tipo) {
			Log.v("pDet", "in_tipo=" + chars);
			// Text that is not an integer throws NumberFormatException out of characters, and so
			// out of the parse.
			point.setTipo(Integer.parseInt(chars));
		}else if (in_DP) {
			Log.v("pDet", "in_DP=" + chars);				
			point.setCp(chars);
		}else if (in_NombrePoint) {
			Log.v("pDet", "in_NombrePoint=" + chars);
			point.setNombre(chars);
		}else if (in_Latitud) {
			Log.v("pDet", "in_Latitud=" + chars);
			// Latitud and Longitud use Double.parseDouble, which likewise throws on text that is
			// not a number.
			point.setLatitud(Double.parseDouble(chars));
		}else if (in_Longitud) {
			Log.v("pDet", "in_Longitud=" + chars);
			point.setLongitud(Double.parseDouble(chars));
		}else if (in_DireccionGoogle) {
			Log.v("pDet", "in_DireccionGoogle=" + chars);
			point.setDirGoogle(chars);									
		}else if (in_telefono) {
			Log.v("pDet", "in_telefono=" + chars);
			point.setTelefono(chars);									
		}else if (in_Horario24) {
			Log.v("pDet", "in_Horario24=" + chars);
			point.setHor24(chars);									
		}else if (in_HorarioOF) {
			Log.v("pDet", "in_HorarioOF=" + chars);
			point.setHorOF(chars);									
		}else if (in_HorarioSA) {
			Log.v("pDet", "in_HorarioSA=" + chars);
			point.setHorSA(chars);									
		}else if (in_HorarioEN) {
			Log.v("pDet", "in_HorarioEN=" + chars);
			point.setHorEN(chars);									
		}else if (in_error) {
			// Later error text replaces earlier error text, while error only ever turns true here.
			errorText = chars;
			error = true;
		}
	}
}

package com.brilazo.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.brilazo.extraclass.Envio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one Envio per document. Text is appended across characters() calls, because SAX may split
 * one element's text into several chunks.
 */
public class HandlerEnvioParser extends DefaultHandler {
	private boolean in_albaran = false;
	private boolean in_fecha = false;
	private boolean in_hora = false;
	private boolean in_estado = false;
	private boolean in_receptor = false;
	private boolean in_noinfo = false;
	private boolean error = false;

	private Envio envio;
	
	private String errorText;
	/** The text of the element being read, which SAX may hand over in several chunks. */
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		// Each parse gets a new Envio, so no values carry over between documents.
		envio = new Envio();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	public Envio getEnvio() {
		return envio;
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
		// Names must match exactly here, not by substring.
		text.setLength(0);
		if (localName.equals("NUMERO_ALBARAN")) {
			in_albaran = true;
		}else if (localName.equals("FECHA")) {
			in_fecha = true;
		}else if (localName.equals("HORA")) {
			in_hora = true;
		}else if (localName.equals("ESTADO_ENVIO")) {
			in_estado = true;
		}else if (localName.equals("RECEPTOR_ENVIO")) {
			in_receptor = true;
		}else if (localName.equals("NO_INFO")) {
			in_noinfo = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("NUMERO_ALBARAN")) {
			in_albaran = false;
		}else if (localName.equals("FECHA")) {
			in_fecha = false;
		}else if (localName.equals("HORA")) {
			in_hora = false;
		}else if (localName.equals("ESTADO_ENVIO")) {
			in_estado = false;
		}else if (localName.equals("RECEPTOR_ENVIO")) {
			in_receptor = false;
		}else if (localName.equals("NO_INFO")) {
			in_noinfo = false;
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
		Log.v("parse", "parse detall= " + text);
		// The element's text so far, trimmed as a whole, so chunks "12" and "34" give "1234" and
		// spaces inside the text stay.
		String chars = text.toString().trim();
		if (in_albaran) {
			envio.setNumAlbaran(chars);
		}else if (in_fecha) {
			envio.setFecha(chars);
		}else if (in_hora) {
			envio.setHora(chars);
		}else if (in_estado) {
			envio.setEstado(chars);
		}else if (in_receptor) {
			envio.setReceptor(chars);
		}else if (in_noinfo) {
			// NO_INFO text alone decides the Envio's error state. Text that trims to empty clears
			// the error and sets NoInfo to "".
			if(!TextUtils.isEmpty(chars)){
				envio.setError(true);
				envio.setNoInfo(chars);
				Log.v("parse", "error text= " + envio.getNoInfo());
			}else{
				envio.setError(false);
				envio.setNoInfo("");
				Log.v("parse", "No error text= " + chars);
			}
		}	
	}
}

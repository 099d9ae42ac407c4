package com.brilazo.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.brilazo.extraclass.Historico;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one Historico per XML element into a list, appending the text chunks of each field.
 */
public class HandlerHistoricoParser extends DefaultHandler {
	private boolean in_fecha = false;
	private boolean in_hora = false;
	private boolean in_estado = false;
	private boolean in_noinfo = false;
	private boolean in_ubicacion = false;
	private boolean error = false;

	private Historico historico;
	private List<Historico> listHistorico;
	
	private String errorText;
	/** The text of the element being read, which SAX may hand over in several chunks. */
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		// The list is replaced on each parse. A record is created only by an opening XML tag.
		listHistorico = new ArrayList<Historico>();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	public List<Historico> getHistorico() {
		return listHistorico;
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
		// Field tags write into the record opened by the latest XML tag, so they must sit inside
		// one. Before the first XML tag, historico is null.
		text.setLength(0);
		if (localName.equals("XML")) {
			historico = new Historico();
		}else if (localName.equals("FECHA")) {
			in_fecha = true;
		}else if (localName.equals("HORA")) {
			in_hora = true;
		}else if (localName.equals("ESTADO_ENVIO")) {
			in_estado = true;
		}else if (localName.equals("UBICACION")) {
			in_ubicacion = true;
		}else if (localName.equals("NO_INFO")) {
			in_noinfo = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("XML")) {
			// Records are added on close, so a document with no XML element yields an empty list.
			listHistorico.add(historico);
		}else if (localName.equals("FECHA")) {
			in_fecha = false;
		}else if (localName.equals("HORA")) {
			in_hora = false;
		}else if (localName.equals("ESTADO_ENVIO")) {
			in_estado = false;
		}else if (localName.equals("UBICACION")) {
			in_ubicacion = false;
		}else if (localName.equals("NO_INFO")) {
			in_noinfo = false;
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
		// The element's text so far, trimmed as a whole, so spaces inside the text stay.
		String chars = text.toString().trim();
		Log.v("XMLPARSER", "parser nou= " + chars);
		if (in_fecha) {
			historico.setFecha(chars);
		}else if (in_hora) {
			historico.setHora(chars);
		}else if (in_estado) {
			historico.setEstado(chars);
		}else if (in_ubicacion) {
			historico.setUbicacion(chars);
		}else if (in_noinfo) {
			// Non-empty NO_INFO marks both the record and the handler. Empty text clears only the
			// record's flag, so getError() stays true once any record has reported text.
			if(!TextUtils.isEmpty(chars)){
				historico.setError(true);
				historico.setNoInfo(chars);
				errorText = chars;
				error = true;
			}else{
				historico.setError(false);
				historico.setNoInfo("");
				Log.v("parse", "No error text= " + chars);
			}
		}	
	}
}

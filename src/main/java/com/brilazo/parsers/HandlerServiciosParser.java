/*
 * Collects service entries from a SAX stream into a list of Servei objects. startDocument creates
 * the list, and each titulo start element opens a new Servei. The in_ flags record which element
 * is open, and characters copies that element's text into the matching field. When a categoria
 * element ends, the current entry is added to the list, which getServeis returns once parsing is
 * done.
 */
package com.brilazo.parsers;

import android.util.Log;

import com.brilazo.extraclass.Servei;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerServiciosParser extends DefaultHandler {

    /**
     * Stays null until startDocument runs, so getServeis called before parsing returns null.
     */
    List<Servei> serveis;

    /**
     * The entry being filled; replaced by a new one at each titulo start.
     */
    Servei servei;

    /**
     * Set when an element starts and cleared when it ends, these route characters to the right
     * setter.
     */
    private boolean in_titulo = false;
    private boolean in_link = false;
    private boolean in_imagen = false;
    private boolean in_categoria = false;
    /** The text of the element being read, which SAX may hand over in several chunks. */
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startDocument() throws SAXException {
        serveis = new ArrayList<Servei>();
    }

    @Override
    public void endDocument() throws SAXException {}

    public List<Servei> getServeis() {
        return serveis;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String
            qName, Attributes atts) throws SAXException {
      // Clearing at each start keeps earlier text and whitespace between elements out of the new
      // element's value.
      text.setLength(0);
      if (localName.equals("titulo")) {
            this.in_titulo = true;
            servei = new Servei();
        }else if (localName.equals("link")) {
            this.in_link = true;
        }else if (localName.equals("imagen")) {
            this.in_imagen = true;
        }else if (localName.equals("categoria")) {
            this.in_categoria = true;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String
            qName) throws SAXException {
        if (localName.equals("titulo")) {
            this.in_titulo = false;
        }else if (localName.equals("link")) {
            this.in_link = false;
        }else if (localName.equals("imagen")) {
            this.in_imagen = false;
        }else if (localName.equals("categoria")) {
            this.in_categoria = false;
            // Entries are listed only once their categoria has had text, so an entry without a
            // categoria never reaches the list.
            if (this.servei.getCategoria() != null) {
                this.serveis.add(servei);
            }
        }
    }
    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
        Log.v("parse", "parse detall= "+text);
        // Each chunk re-sets the field from the whole buffer. For example, chunks "Foo " then
        // "Bar" set "Foo" and then "Foo Bar", so the last call leaves the complete trimmed text.
        String chars = text.toString().trim();

        // A titulo starts a new entry; its categoria completes it
        if (this.in_titulo) {
            this.servei.setTitulo(chars);
        }else if (this.in_link) {
            this.servei.setLink(chars);
        }else if (this.in_imagen) {
            this.servei.setImagen(chars);
        }else if (this.in_categoria) {
            this.servei.setCategoria(chars);
        }
    }

}

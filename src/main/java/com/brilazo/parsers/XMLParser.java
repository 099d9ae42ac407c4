package com.brilazo.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Fetches an XML document over HTTP and hands it back as text for the SAX handlers.
 */
public class XMLParser {

	/**
	 * Returns the body of a GET of url, read as ISO-8859-1 like the tracking service sends it.
	 */
	public String getXmlFromUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return IOUtils.toString(in, "ISO-8859-1");
		} finally {
			in.close();
		}
	}
}

/*
 * Turns XML given as text or as bytes into a DOM document. Both public methods wrap their input in
 * an InputSource and share one parsing method.
 */
package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML text into a namespace aware DOM document.
 */
public class XmlReader 
{
	public Document read(String xml) throws ParserConfigurationException, SAXException, IOException
	{
		// A character source skips encoding detection, so an encoding named in the XML declaration
		// has no effect here.
		return read(new InputSource(new StringReader(xml)));
	}
	
	/**
	 * The bytes are read with the encoding the XML declaration names.
	 */
	public Document read(byte[] xml) throws ParserConfigurationException, SAXException, IOException
	{
		return read(new InputSource(new ByteArrayInputStream(xml)));
	}
	
	private Document read(InputSource source) throws ParserConfigurationException, SAXException, IOException
	{
		// A new factory and builder are made for each call, so no parser state is shared between
		// reads.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes elements report their namespace URI and local name; without it
		// the local name stays null.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(source);
	}
}

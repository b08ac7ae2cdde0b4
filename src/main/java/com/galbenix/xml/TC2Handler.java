package com.galbenix.xml;

import com.galbenix.model.ResponseException;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base handler for parsing xml responses; a ResponseException from getResult is passed on to the caller.
 *
 */
public abstract class TC2Handler<T> extends DefaultHandler {

	/**
	 * Parsing state lives in subclass fields and is never reset here, so use a new handler for
	 * each stream. The stream is not closed by this method.
	 */
	public final T parse(InputStream inStream) throws ResponseException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Handlers match on localName, which only a namespace-aware parser fills.
			factory.setNamespaceAware(true);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// Keep external entities from being resolved where the parser allows it
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException featureEx) {
				// feature not supported by this parser
			}
			xmlReader.setContentHandler(this);
			InputSource inSource = new InputSource(inStream);
			xmlReader.parse(inSource);
			// A ResponseException from getResult reaches the caller. Any other failure is printed
			// and turned into a null result.
			return getResult();
		} catch (ResponseException rex) {
			throw rex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public abstract T getResult() throws ResponseException;
}

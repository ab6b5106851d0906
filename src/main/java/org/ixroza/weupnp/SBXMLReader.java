/*
 * Builds a SAX XMLReader from the platform's default factory and turns off loading of external
 * entities and external DTDs before returning it. Callers get null when no parser could be
 * created.
 */
package org.ixroza.weupnp;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SBXMLReader {

    public static XMLReader getXMLReader() {
        // Use the default (non-validating) parser
        XMLReader parser = null;
        SAXParserFactory factory = SAXParserFactory
                .newInstance();
        try {
            parser = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            System.out.println("XML Parsing failed for NAT " + e);
        } catch (SAXException e) {
            System.out.println("XML Parsing failed for NAT " + e);
        }
        // The parser stays null if either exception above was caught, and that null is returned as
        // is.
        if (parser != null) {
            // Do not resolve external entities or external DTDs
            disableFeature(parser, "http://xml.org/sax/features/external-general-entities");
            disableFeature(parser, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(parser, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        }
        return parser;
    }

    /**
     * Each feature is set on its own, so one the parser rejects does not stop the others from
     * being disabled. A rejected feature keeps the parser's default.
     */
    private static void disableFeature(XMLReader parser, String feature) {
        try {
            parser.setFeature(feature, false);
        } catch (SAXException e) {
            // Feature not recognized or not supported by this parser
        }
    }

}

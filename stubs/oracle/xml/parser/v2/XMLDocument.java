/*
 * A Xerces document whose namespace elements are XMLElement; parse builds one namespace-aware,
 * with deferred node expansion off.
 */
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the integration server (the host): the document of its DOM, whose elements are
 * XMLElement, and the parser of inbound messages.
 */
public class XMLDocument extends DocumentImpl {
    private static final long serialVersionUID = 1L;

    @Override
    public Element createElementNS(String namespaceURI, String qualifiedName) {
        return new XMLElement(this, namespaceURI, qualifiedName);
    }

    @Override
    public Element createElementNS(String namespaceURI, String qualifiedName, String localName) {
        return new XMLElement(this, namespaceURI, qualifiedName, localName);
    }

    public static Document parse(InputSource source) throws Exception {
        DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
        factory.setAttribute("http://apache.org/xml/properties/dom/document-class-name",
                             XMLDocument.class.getName());
        return factory.newDocumentBuilder().parse(source);
    }
}

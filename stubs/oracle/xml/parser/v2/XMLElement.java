package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

/**
 * Stand-in for the integration server (the host): the element of its DOM.
 */
public class XMLElement extends ElementNSImpl {
    private static final long serialVersionUID = 1L;

    XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName) {
        super(owner, namespaceURI, qualifiedName);
    }

    XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName, String localName) {
        super(owner, namespaceURI, qualifiedName, localName);
    }
}

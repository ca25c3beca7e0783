package oracle.cloud.connector.fa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Translates namespaces in a payload. A namespace that begins with a registered "from" becomes
 * its "to" followed by the rest of the namespace, on elements, attributes and namespace
 * declarations alike. Prefixes are kept.
 */
public class XmlNamespaceXlateUtil {

    /**
     * Registers a translation. Returns this util so that calls can be chained.
     */
    public XmlNamespaceXlateUtil addTranslation(String from, String to) {
        m_translations.put(from, to);
        return this;
    }

    /**
     * Translates the whole document.
     */
    public void translateNamespaces(Document document) {
        translateNamespaces(document.getDocumentElement());
    }

    /**
     * Translates the element and its descendants. Returns the element, which renaming may have
     * replaced.
     */
    public Element translateNamespaces(Element element) {
        Document document = element.getOwnerDocument();
        String namespace = translate(element.getNamespaceURI());
        if (namespace != null) {
            element = (Element)document.renameNode(element, namespace, element.getNodeName());
        }
        // Renaming an attribute may reorder the map, so the attributes are listed first.
        NamedNodeMap attributes = element.getAttributes();
        List<Attr> attrList = new ArrayList<Attr>();
        for (int i = 0; i < attributes.getLength(); i++) {
            attrList.add((Attr)attributes.item(i));
        }
        for (Attr attr : attrList) {
            if (FAConstants.HTTP_WWW_W3_ORG_2000_XMLNS.equals(attr.getNamespaceURI())) {
                String declared = translate(attr.getValue());
                if (declared != null) {
                    attr.setValue(declared);
                }
            } else {
                String attrNamespace = translate(attr.getNamespaceURI());
                if (attrNamespace != null) {
                    document.renameNode(attr, attrNamespace, attr.getNodeName());
                }
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                child = translateNamespaces((Element)child);
            }
        }
        return element;
    }

    /**
     * The translated namespace, or null when no translation applies.
     */
    private String translate(String namespace) {
        if (namespace != null) {
            for (Map.Entry<String, String> translation : m_translations.entrySet()) {
                if (namespace.startsWith(translation.getKey())) {
                    return translation.getValue() + namespace.substring(translation.getKey().length());
                }
            }
        }
        return null;
    }

    private final Map<String, String> m_translations = new LinkedHashMap<String, String>();
}

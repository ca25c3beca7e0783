package oracle.tip.tools.ide.adapters.fa.util;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.fa.FAConstants;
import oracle.cloud.connector.fa.XmlNamespaceXlateUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers of the FA connector.
 */
public class FAUtil {

    /**
     * True when the URL names an XSD, case ignored. A null URL is no XSD.
     */
    public static boolean isCustomServiceXsd(String url) {
        return url != null && url.toLowerCase().endsWith(".xsd");
    }

    /**
     * Returns the document as XML text, logged at debug level when a logger is given.
     */
    public static String printXML(Document document,
                                  CloudAdapterLoggingService logger) throws TransformerException {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
                                                                    new StreamResult(out));
        String xml = out.toString();
        if (logger != null) {
            logger.logDebug(xml);
        }
        return xml;
    }

    /**
     * Within the element and its descendants, fromFA true puts the adapter host in front of every
     * FA path namespace (one that begins with "/"); false takes it off again.
     */
    public static void updateDefaultCustomObjNS(Document document, Element element, boolean fromFA) {
        String adapterPath = FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS_PREFIX + FAConstants.SEPARATOR;
        XmlNamespaceXlateUtil nsUtil = new XmlNamespaceXlateUtil();
        if (fromFA) {
            nsUtil.addTranslation(FAConstants.SEPARATOR, adapterPath);
        } else {
            nsUtil.addTranslation(adapterPath, FAConstants.SEPARATOR);
        }
        nsUtil.translateNamespaces(element);
    }
}

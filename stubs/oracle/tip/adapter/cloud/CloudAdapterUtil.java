/*
 * Parses WSDL text with the impl utility's reader, writes definitions back with wsdl4j, and points
 * every port's soap:address at one address in place.
 */
package oracle.tip.adapter.cloud;

import java.io.StringReader;
import java.io.StringWriter;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;

import org.xml.sax.InputSource;

/**
 * Stand-in for the integration server (the host): WSDL text and bindings.
 */
public class CloudAdapterUtil {
    public static Definition parseWSDL(String baseURI, String wsdl) throws WSDLException {
        return oracle.cloud.connector.impl.CloudAdapterUtil.newWSDLReader().readWSDL(baseURI,
                                                                                   new InputSource(new StringReader(wsdl)));
    }

    public static String serializeWSDL(Definition definition) throws WSDLException {
        StringWriter out = new StringWriter();
        WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, out);
        return out.toString();
    }

    /**
     * Points the soap:address of every port at the given address.
     */
    public static Definition replaceBindings(Definition definition, String address) {
        for (Object service : definition.getAllServices().values()) {
            for (Object port : ((Service)service).getPorts().values()) {
                for (Object element : ((Port)port).getExtensibilityElements()) {
                    if (element instanceof SOAPAddress) {
                        ((SOAPAddress)element).setLocationURI(address);
                    }
                }
            }
        }
        return definition;
    }
}

/*
 * Builds a non-verbose wsdl4j reader whose registry reads the 2001 xsd:schema under types as
 * SchemaImpl; parse failures become CloudInvocationException.
 */
package oracle.cloud.connector.impl;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import com.ibm.wsdl.extensions.PopulatedExtensionRegistry;
import com.ibm.wsdl.extensions.schema.SchemaConstants;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.j2ee.ws.wsdl.extensions.schema.SchemaImpl;

/**
 * Stand-in for the integration server (the host): reads WSDLs with wsdl4j, xsd:schema under types
 * read as the host's SchemaImpl.
 */
public class CloudAdapterUtil {
    public static Definition parseDefinition(String uri,
                                             CloudInvocationContext context) throws CloudInvocationException {
        try {
            return newWSDLReader().readWSDL(uri);
        } catch (WSDLException e) {
            throw new CloudInvocationException(e);
        }
    }

    public static WSDLReader newWSDLReader() throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        ExtensionRegistry registry = new PopulatedExtensionRegistry();
        registry.mapExtensionTypes(Types.class, SchemaConstants.Q_ELEM_XSD_2001, SchemaImpl.class);
        reader.setExtensionRegistry(registry);
        reader.setFeature("javax.wsdl.verbose", false);
        return reader;
    }
}

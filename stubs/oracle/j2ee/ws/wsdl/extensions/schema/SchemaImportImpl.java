package oracle.j2ee.ws.wsdl.extensions.schema;

/**
 * Stand-in for the integration server (the host): an xsd:import of a WSDL's schema.
 */
public class SchemaImportImpl extends com.ibm.wsdl.extensions.schema.SchemaImportImpl {
    private static final long serialVersionUID = 1L;
}

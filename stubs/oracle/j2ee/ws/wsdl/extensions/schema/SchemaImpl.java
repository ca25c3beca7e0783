package oracle.j2ee.ws.wsdl.extensions.schema;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.extensions.schema.SchemaImport;

/**
 * Stand-in for the integration server (the host): an xsd:schema of a WSDL, its imports held in
 * ArrayLists of SchemaImportImpl.
 */
public class SchemaImpl extends com.ibm.wsdl.extensions.schema.SchemaImpl {
    private static final long serialVersionUID = 1L;

    @Override
    public SchemaImport createImport() {
        return new SchemaImportImpl();
    }

    @Override
    public void addImport(SchemaImport schemaImport) {
        List imports = (List)getImports().get(schemaImport.getNamespaceURI());
        if (imports == null) {
            imports = new ArrayList();
            getImports().put(schemaImport.getNamespaceURI(), imports);
        }
        imports.add(schemaImport);
    }
}

/*
 * Rewrites request and response payloads of FA custom services so the generic FAMessageHandler can
 * process them, and hands every other message straight to that handler. A request moves from the
 * adapter custom-object namespace into the FA one. Its root is renamed to a generic CRUD operation
 * in the XSD namespace found in the WSDL, and its object child gets an xsi:type. A response goes
 * the other way: its namespace is translated back, and Entity in CRUD response names is replaced
 * by the object name. Both paths decide custom versus standard from the serviceWSDLURL property,
 * and both serialize and reparse the payload before delegating.
 */
package oracle.cloud.connector.fa;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.j2ee.ws.wsdl.extensions.schema.SchemaImpl;
import oracle.j2ee.ws.wsdl.extensions.schema.SchemaImportImpl;
import oracle.tip.tools.ide.adapters.fa.util.FAUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FACustomServiceMessageHandler implements CloudMessageHandler {
    
    public FACustomServiceMessageHandler() {
        super();
    }

    /**
     * Every public method ends in this delegate, either directly for non-custom services or after
     * the payload has been rewritten.
     */
    private final CloudMessageHandler faMsgHandler = new FAMessageHandler();
    /**
     * Only the keys are read. containsKey decides whether a request gets an objectName element,
     * and getEntityList is absent, so list requests get none.
     */
    private final HashMap<String, String> crudOps =
        new HashMap<String, String>() {
            { put("createEntity", "createEntity");
                put("getEntity", "getEntity");
                put("updateEntity", "updateEntity");
                put("deleteEntity", "deleteEntity");
                put("findEntity", "findEntity");
                put("mergeEntity", "mergeEntity");
                put("processEntity", "processEntity");
            }
        };

    /**
     * Roots whose local name is a key here have Entity replaced by the object name.
     * deleteEntityResponse is not listed, so such a root and its children keep their names.
     */
    private final HashMap<String, String> crudOpsResponses =
        new HashMap<String, String>() {
            { put("createEntityResponse", "createEntityResponse");
                put("getEntityResponse", "getEntityResponse");
                put("updateEntityResponse", "updateEntityResponse");
                put("findEntityResponse", "findEntityResponse");
                put("mergeEntityResponse", "mergeEntityResponse");
                put("processEntityResponse", "processEntityResponse");
            }
        };

    @Override
    public boolean handleErrorMessage(CloudInvocationContext context,
                                      CloudMessage message) throws CloudInvocationException {
        return faMsgHandler.handleErrorMessage(context, message);
    }

    @Override
    public boolean handleResponseMessage(CloudInvocationContext context,
                                         CloudMessage message) throws CloudInvocationException {
        // If FAUtil does not treat this URL as a custom service, the payload goes to
        // FAMessageHandler untouched.
        String serviceWsdlURL = 
            (String)context.getCloudOperationProperties().get(FAConstants.SERVICE_WSDL_URL);
        
        if (!FAUtil.isCustomServiceXsd(serviceWsdlURL)) {
            return faMsgHandler.handleResponseMessage(context, message);
        }
        Document messagePayloadAsDocument =
            message.getMessagePayloadAsDocument();

        // Logging is best-effort: a failure is printed and processing continues.
        try {
            FAUtil.printXML(messagePayloadAsDocument, context.getLoggingService());
        } catch (Exception e) {
            e.printStackTrace();
        }
        XmlNamespaceXlateUtil nsUtil = new XmlNamespaceXlateUtil();
        nsUtil.addTranslation(FAConstants.FA_DEFAULT_CUSTOM_OBJECT_NS, FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS)
              .translateNamespaces(messagePayloadAsDocument);       
        String objectName = (String)context.getCloudOperationProperties().get(FAConstants.OBJECT_NAME_KEY);
        // Cuts the last underscore and everything after it, so Invoice_c becomes Invoice. Without
        // an underscore, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        objectName = objectName.substring(0, objectName.lastIndexOf("_"));
        Element adapterPayload = messagePayloadAsDocument.getDocumentElement();
        // The test uses the local name, but the rename uses the qualified node name, so the prefix
        // survives: ns0:getEntityResponse becomes ns0:getInvoiceResponse.
        boolean isCrudResponse = crudOpsResponses.containsKey(adapterPayload.
                                                    getLocalName());
        adapterPayload =
                (Element)messagePayloadAsDocument.renameNode(adapterPayload,
                                                             adapterPayload.getNamespaceURI(),
                                                             isCrudResponse ? adapterPayload.getNodeName().replace(FAConstants.ENTITY,
                                                                                     objectName) :
                                                             adapterPayload.getNodeName());
        // In a CRUD response, each element child is renamed to its own prefix plus the object name
        // and keeps its namespace; text nodes are skipped. Renaming in place does not change the
        // child count, so the cached length stays valid.
        NodeList list = adapterPayload.getChildNodes();
        int len = list.getLength();
        for (int i = 0; i < len; i++) {
            Node n = list.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (isCrudResponse) {
                    messagePayloadAsDocument.renameNode(n, n.getNamespaceURI(),
                                                        n.getPrefix() + FAConstants.COLON_STR +
                                                        objectName);
                }
            }
        }
        // The flag is true on this response path and false on the request path.
        FAUtil.updateDefaultCustomObjNS(messagePayloadAsDocument, adapterPayload, true);        
        message.setMessagePayload(adapterPayload);
        // Serializes the renamed payload through FAUtil.printXML and parses the string again with
        // a namespace-aware parser. FAMessageHandler then gets a fresh DOM whose local names and
        // namespaces come from the final text; a parser without namespace awareness would leave
        // getLocalName null. Any failure becomes a CloudInvocationException.
        try {
            String xml = FAUtil.printXML(message.getMessagePayloadAsDocument(),
                        context.getLoggingService());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true); // never forget this!
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource( new StringReader( xml ) );
            Document d = builder.parse(is);
            message.setMessagePayload(d.getDocumentElement());
        } catch (Exception e) {
            e.printStackTrace();
            throw new CloudInvocationException(e);
        }
        return faMsgHandler.handleResponseMessage(context, message);
    }

    @Override
    public boolean handleRequestMessage(CloudInvocationContext context,
                                        CloudMessage message) throws CloudInvocationException {
        String serviceWsdlURL = 
            (String)context.getCloudOperationProperties().get(FAConstants.SERVICE_WSDL_URL);
        if (!FAUtil.isCustomServiceXsd(serviceWsdlURL)) {
            return faMsgHandler.handleRequestMessage(context, message);
        } 
            // getXSDNamespace dereferences this context object, so custom requests need a
            // wsdlDefinition set on the context.
            Definition targetWSDL = 
                (Definition)context.getContextObject("wsdlDefinition");
            // Any failure while rebuilding the payload surfaces as a CloudInvocationException, and
            // IS_CUSTOM_REQUEST then stays unset.
            try {
                FAUtil.printXML(message.getMessagePayloadAsDocument(), context.getLoggingService());
                message.setMessagePayload(getRequestCustomPayload(context, message.getMessagePayloadAsDocument(),
                                                         targetWSDL));
                context.setContextObject(FAConstants.IS_CUSTOM_REQUEST, Boolean.TRUE);
            } catch (Exception e) {
                e.printStackTrace();
                throw new CloudInvocationException(e);
            }
        // The same serialize-and-reparse step as on the response path, applied to the rebuilt
        // request.
        try {
            String xml = FAUtil.printXML(message.getMessagePayloadAsDocument(), context.getLoggingService());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true); // never forget this!
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource( new StringReader( xml ) );
            Document d = builder.parse(is);
            message.setMessagePayload(d.getDocumentElement());
        } catch (Exception e) {
            e.printStackTrace();
            throw new CloudInvocationException(e);
        }
        return faMsgHandler.handleRequestMessage(context, message);
    }

    /**
     * Declares ns on the element under the prefix the namespace manager returns, creating a prefix
     * if ns has none yet. The declaration goes into the xmlns namespace, as DOM requires.
     */
    private void setAttributeNS(CloudInvocationContext context, Element adapterPayload, String ns){
        String prefix = context.getNamespaceManager().getOrCreatePrefix(ns);
        adapterPayload.setAttributeNS(FAConstants.HTTP_WWW_W3_ORG_2000_XMLNS, FAConstants.XMLNS_STR + prefix, ns);   
    }

    /**
     * Combines the XSD namespace from the WSDL with the generic operation name derived from the
     * configured target operation. It renames the elements, then lets FAUtil adjust the default
     * custom-object namespace.
     */
    private Object getRequestCustomPayload(CloudInvocationContext context,
                                                Document messagePayloadAsDocument,
                                                Definition targetWSDL) throws ParserConfigurationException  {
        String namespace = getXSDNamespace( targetWSDL );
        context.getLoggingService().logInfo("FACustomServiceMessageHandler.getCustomPayload(..) - target operation " + context.getTargetOperationName());
        context.getLoggingService().logInfo("FACustomServiceMessageHandler.getCustomPayload(..) - xsd namespace " + namespace);

        // Null when no known token occurs in the target operation; crudOps has no null key, so no
        // objectName element is added in that case.
        String cloudOperationName =
            getTargetOperationName((String)context.getCloudOperationProperties().get(FAConstants.TARGET_OPERATION));
        String objectName = (String)context.getCloudOperationProperties().get(FAConstants.OBJECT_NAME_KEY);
        Element adapterPayload = updateOpElement(context, messagePayloadAsDocument, cloudOperationName, namespace, objectName);        
        FAUtil.updateDefaultCustomObjNS(messagePayloadAsDocument, adapterPayload, false);        
        return adapterPayload;
    }

    /**
     * Translates the adapter namespace to the FA one, renames the root to prefix:operationName in
     * the target namespace, and declares the ADF types, ADF errors and SDO namespaces on it.
     */
    private Element updateOpElement(CloudInvocationContext context, Document messagePayloadAsDocument, String operationName,
                                    String namespace, String objectName) {
        XmlNamespaceXlateUtil nsUtil = new XmlNamespaceXlateUtil();
        nsUtil.addTranslation(FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS, FAConstants.FA_DEFAULT_CUSTOM_OBJECT_NS)
              .translateNamespaces(messagePayloadAsDocument);
        Element adapterPayload =
            messagePayloadAsDocument.getDocumentElement();       
        // A single prefix serves the root, every element child and the added objectName element.
        String prefix = context.getNamespaceManager().getOrCreatePrefix(namespace);
        adapterPayload =
                (Element)messagePayloadAsDocument.renameNode(adapterPayload, namespace, prefix + FAConstants.COLON_STR + operationName);
        setAttributeNS(context, adapterPayload, FAConstants.HTTP_XMLNS_ORACLE_COM_ADF_SVC_TYPES);
        setAttributeNS(context, adapterPayload, FAConstants.HTTP_XMLNS_ORACLE_COM_ADF_SVC_ERRORS);
        setAttributeNS(context, adapterPayload, FAConstants.COMMONJ_SDO);
        setAttributeNS(context, adapterPayload, FAConstants.HTTP_XMLNS_ORACLE_COM_ADF_SVC_TYPES);
        NodeList list = adapterPayload.getChildNodes();        
        Element customObjNode = null;
        int len = list.getLength();
        for (int i = 0; i < len; i++) {
            Node n = list.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE){
                // Matches the child whose local name begins the object name; for example, child
                // Invoice matches object Invoice_c. That child gets an xsi:type and is renamed to
                // the generic object element, while other element children only move into the
                // target namespace.
                if (objectName.startsWith(n.getLocalName())) {
                    String customObjPrefix = getCustomObjectPrefix(n, context);
                    ((Element)n).setAttributeNS(FAConstants.HTTP_WWW_W3_ORG_2000_XMLNS,
                                                FAConstants.XMLNS_XSI,
                                                FAConstants.HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE);
                    // When getCustomObjectPrefix returns null, xsi:type holds the bare object
                    // name.
                    String typeAttVal = (customObjPrefix!= null)
                                        ? customObjPrefix + FAConstants.COLON_STR + objectName : objectName;
                    ((Element)n).setAttribute(FAConstants.XSI_TYPE, typeAttVal);
                    messagePayloadAsDocument.renameNode(n, namespace,
                                                prefix + FAConstants.COLON_STR +
                                                FAConstants.OBJECT);
                } else {
                    messagePayloadAsDocument.renameNode(n, namespace,
                                                prefix + FAConstants.COLON_STR +
                                                n.getLocalName());
                }
            }
        }
        // Appended after the loop, so objectName follows all existing children.
        if(crudOps.containsKey(operationName)){
            addObjectNameElementToPayload( messagePayloadAsDocument,  adapterPayload,
                                                objectName,  namespace,  prefix);
        }
        return adapterPayload;
    }

    /**
     * Looks only at the first child node. It returns that child's prefix if present; otherwise it
     * returns a prefix for the child's namespace and declares it on n; otherwise null. A leading
     * whitespace text node has neither a prefix nor a namespace, so the result is null.
     */
    private String getCustomObjectPrefix(Node n, CloudInvocationContext context) {
        Node ch = n.getFirstChild();
        if (ch != null) {
            if (ch.getPrefix() != null)
                return ch.getPrefix();
            String ns = ch.getNamespaceURI();
            if (ns != null) {
                String prefix = context.getNamespaceManager().getOrCreatePrefix(ns);
                ((Element)n).setAttribute(FAConstants.XMLNS_STR + prefix, ns);
                return prefix;
            }
        }
        return null;
    }

    /**
     * OBJECT_NAME starts with a colon, so the element is named prefix:objectName. Its text is the
     * full object name, unlike the response path, which cuts the suffix.
     */
    private void addObjectNameElementToPayload(Document messagePayloadAsDocument, Element adapterPayload,
                                         String objectName, String namespace, String prefix) {
        Element objectNodeElem =
            messagePayloadAsDocument.createElementNS(namespace, prefix + FAConstants.OBJECT_NAME);
        objectNodeElem.setTextContent(objectName);
        adapterPayload.appendChild(objectNodeElem);
    }
    
    /**
     * The input must be non-null, and matching is by case-sensitive substring in a fixed order.
     * Since get is tested first, getInvoiceList maps to getEntityList and getInvoice maps to
     * getEntity. The result is null if no token occurs.
     */
    private String getTargetOperationName(String operationName) {
        String cloudOperationName = null;
        if (operationName.contains(FAConstants.GET)) {
            if (operationName.contains(FAConstants.LIST)) {
                cloudOperationName = FAConstants.GET_ENTITY_LIST;
            } else {
                cloudOperationName = FAConstants.GET_ENTITY;
            }
        } else if (operationName.contains(FAConstants.CREATE)) {
            cloudOperationName = FAConstants.CREATE_ENTITY;
        } else if (operationName.contains(FAConstants.UPDATE)) {
            cloudOperationName = FAConstants.UPDATE_ENTITY;
        } else if (operationName.contains(FAConstants.DELETE)) {
            cloudOperationName = FAConstants.DELETE_ENTITY;
        } else if (operationName.contains(FAConstants.FIND)) {
            cloudOperationName = FAConstants.FIND_ENTITY;
        } else if (operationName.contains(FAConstants.MERGE)) {
            cloudOperationName = FAConstants.MERGE_ENTITY;
        } else if (operationName.contains(FAConstants.PROCESS)) {
            cloudOperationName = FAConstants.PROCESS_ENTITY;
        }
        return cloudOperationName;
    }

    private boolean isCustomType(Node n) {
        boolean customType = false;
        NamedNodeMap attributes = n.getAttributes();
        for(int i = 0;i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if(attribute.getNodeName().equals(FAConstants.TYPE_ATTRIBUTE) && attribute.getNodeValue().equals(FAConstants.ANY_TYPE)) {
                customType = true;
            }
        }
        return customType;
    }

    /**
     * Keeps the last extensibility element of the WSDL types and the namespace of the last
     * SchemaImportImpl met while walking every import list; the result is null if there is none.
     * Each element is cast to SchemaImpl, so the types must hold at least one element and no other
     * kind.
     */
    private String getXSDNamespace(Definition targetWSDL) {
        Types types = targetWSDL.getTypes();
        Iterator it = types.getExtensibilityElements().iterator();
        SchemaImpl sImpl = null;
        //Get Schema Element
        while(it.hasNext()) {
            sImpl = (SchemaImpl) it.next();
        }
        Map imports = sImpl.getImports();
        Set keys = imports.keySet();
        String namespace = null;
        it = keys.iterator();
        ArrayList importList = null;
        ArrayList<SchemaImportImpl> xsdList = new ArrayList<SchemaImportImpl>();
        while(it.hasNext()) {
            importList = (ArrayList)imports.get(it.next());
            Iterator it1 = importList.iterator();            
            while(it1.hasNext()) {
                Object o = it1.next();
                if(o instanceof SchemaImportImpl) {
                    SchemaImportImpl sImport = (SchemaImportImpl)o;
                    namespace = sImport.getNamespaceURI();
                }
            }
        }
        
        return namespace;
    }
}

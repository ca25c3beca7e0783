/*
 * Shared constants for the FA connector: namespace URIs and element names for WS-Addressing and
 * WS-Security headers, ADF service and SDO namespaces, the generic CRUD operation and response
 * names, and keys for operation and context properties. The handlers read these values by name, so
 * changing one changes what they match in payloads and property maps. The two custom-object
 * namespaces are the pair FACustomServiceMessageHandler swaps between, one way for requests and
 * the other way for responses.
 */
package oracle.cloud.connector.fa;

import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * Fields declared in an interface are implicitly public, static and final, so every constant here
 * is a shared public value, including the ones written without modifiers.
 */
public interface FAConstants {
    public final static String WSA_NS_URI = "http://www.w3.org/2005/08/addressing";
    public static final String WSA = "wsa";
    public static final String WSA_REPLYTO = "ReplyTo";
    public static final String WSA_TO = "To";
    public static final String WSA_Action = "Action";
    public static final String WSA_REPLYTO_ADDRESS = "Address";
    /**
     * Although it has no modifier, this is still public as an interface field; WSS_USERNAME_TOKEN
     * below is built from it.
     */
    static final String WSS_NS_URI =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String WSU_NS_URI =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    static final String XML_SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
    public final static String OSC_EXT_WS_DEFAULT_TYPES_NS = 
        "http://xmlns.oracle.com/apps/crmCommon/content/outboundMessage/types/";
    public static final String FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS_PREFIX =
                                        "http://xmlns.oscadapter.oracle.com";
    public final static String SEPARATOR = "/";
    public final static QName OBJECT_STORE = new QName("http://www.xmlns.oracle.oscadapter.com/", "ObjectStore");
    public final static String WSDL_DEFINITION_OBJ = "wsdlDefinitionObject";
    public static final long MAX_WAIT_TIME = 30000;
    /**
     * Path form of the custom-object namespace. Responses translate it to
     * FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS, and requests translate the adapter form back to this
     * one.
     */
    public static final String FA_DEFAULT_CUSTOM_OBJECT_NS = "/oracle/apps/sales/custExtn/views/common/";
    /**
     * The adapter form is the path above with a fixed base in front, so both values must change
     * together for the translation to round-trip.
     */
    public static final String FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS = "http://xmlns.oracle.com/oracle/apps/sales/custExtn/views/common/";
    public static final String XSI_TYPE = "xsi:type";
    public static final String METHOD_RESULT = "MethodResult";
    public static final String DATA_OBJECT_RESULT = "DataObjectResult";
    /**
     * Context-object key; the custom service handler sets it to Boolean.TRUE once it has replaced
     * a request payload.
     */
    public static final String IS_CUSTOM_REQUEST = "isCustomRequest";
    public static final Pattern SEMICOLON_PATTERN = Pattern.compile(";");
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");
    public static final String TYPES_STR = "types";
    /**
     * SLASH_TYPES_STR has a leading slash and TYPES_SLASH_STR a trailing one, so they are not
     * interchangeable.
     */
    public static final String SLASH_TYPES_STR = "/types";
    public static final String TYPES_SLASH_STR = "types/";
    public static final String HTTP_DOCS_OASIS_OPEN_ORG_WSS_2004_01_OASIS_200401_WSS_WSSECURITY_UTILITY_1_0_XSD = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    public static final String XMLNS_WSU = "xmlns:wsu";
    public static final String EXPIRES = "Expires";
    public static final String TS = "TS-";
    public static final String TIMESTAMP = "Timestamp";
    public static final String WSU = "wsu";
    public static final String CREATED = "Created";
    public static final String GMT = "GMT";
    /**
     * The quoted 'T' and 'Z' are literals, so a SimpleDateFormat using this pattern prints no
     * offset of its own. The Z suffix is only accurate when the formatter's zone is GMT.
     */
    public static final String YYYY_MM_DD_T_HH_MM_SS_SSS_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String HTTP_DOCS_OASIS_OPEN_ORG_WSS_2004_01_OASIS_200401_WSS_SOAP_MESSAGE_SECURITY_1_0_BASE64_BINARY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
    public static final String ENCODING_TYPE = "EncodingType";
    public static final String NONCE = "Nonce";
    public static final String HTTP_DOCS_OASIS_OPEN_ORG_WSS_2004_01_OASIS_200401_WSS_USERNAME_TOKEN_PROFILE_1_0_PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
    public static final String TYPE = "Type";
    public static final String USERNAME_TOKEN_ID_PREFIX = "UsernameToken-";
    public static final String WSU_ID = "wsu:Id";
    public static final String PASSWORD = "Password";
    public static final String USERNAME = "Username";
    public static final String USERNAME_TOKEN = "UsernameToken";
    public static final String WSSE = "wsse";
    public static final String SECURITY = "Security";
    public static final String COLON_STR = ":";
    /**
     * The custom service handler renames a CRUD response root by replacing ENTITY with the object
     * name; for example, getEntityResponse becomes getInvoiceResponse for object Invoice.
     */
    public static final String PROCESS_ENTITY_RESPONSE = "processEntityResponse";
    public static final String MERGE_ENTITY_RESPONSE = "mergeEntityResponse";
    public static final String FIND_ENTITY_RESPONSE = "findEntityResponse";
    public static final String UPDATE_ENTITY_RESPONSE = "updateEntityResponse";
    public static final String GET_ENTITY_RESPONSE = "getEntityResponse";
    public static final String CREATE_ENTITY_RESPONSE = "createEntityResponse";
    public static final String ENTITY = "Entity";
    public static final String XMLNS_STR = "xmlns:";
    /**
     * Key of the object name in the cloud operation properties. Requests use the value whole,
     * while responses cut it at its last underscore.
     */
    public static final String OBJECT_NAME_KEY = "objectName";
    /**
     * Key of the configured operation name, which getTargetOperationName maps to one of the
     * *_ENTITY names by substring tests.
     */
    public static final String TARGET_OPERATION = "targetOperation";
    public static final String ANY_TYPE = "anyType";
    public static final String TYPE_ATTRIBUTE = "type";
    /**
     * Each full operation name is paired with a short token. getTargetOperationName tests the
     * tokens in the order get, create, update, delete, find, merge, process, and the first one
     * contained in the configured name decides the result.
     */
    public static final String PROCESS_ENTITY = "processEntity";
    public static final String PROCESS = "process";
    public static final String MERGE_ENTITY = "mergeEntity";
    public static final String MERGE = "merge";
    public static final String FIND_ENTITY = "findEntity";
    public static final String FIND = "find";
    public static final String DELETE_ENTITY = "deleteEntity";
    public static final String DELETE = "delete";
    public static final String UPDATE_ENTITY = "updateEntity";
    public static final String UPDATE = "update";
    public static final String CREATE_ENTITY = "createEntity";
    public static final String CREATE = "create";
    public static final String GET_ENTITY = "getEntity";
    public static final String GET_ENTITY_LIST = "getEntityList";
    /**
     * Combined with GET: a name containing both get and List maps to GET_ENTITY_LIST.
     */
    public static final String LIST = "List";
    public static final String GET = "get";
    /**
     * The leading colon lets prefix + OBJECT_NAME produce "prefix:objectName". OBJECT_NAME_KEY is
     * the unprefixed property key.
     */
    public static final String OBJECT_NAME = ":objectName";
    public static final String OBJECT = "object";
    public static final String HTTP_WWW_W3_ORG_2001_XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XMLNS_XSI = "xmlns:xsi";
    public static final String HTTP_WWW_W3_ORG_2000_XMLNS = "http://www.w3.org/2000/xmlns/";
    public static final String COMMONJ_SDO = "commonj.sdo";
    public static final String HTTP_XMLNS_ORACLE_COM_ADF_SVC_ERRORS = "http://xmlns.oracle.com/adf/svc/errors/";
    public static final String HTTP_XMLNS_ORACLE_COM_ADF_SVC_TYPES = "http://xmlns.oracle.com/adf/svc/types/";
    /**
     * Qualified name of the WS-Security UsernameToken element, built from WSS_NS_URI and
     * USERNAME_TOKEN.
     */
    public static final QName WSS_USERNAME_TOKEN = new QName(WSS_NS_URI, USERNAME_TOKEN);
    /**
     * FAConnection picks the custom service handler when the target WSDL URL contains this text,
     * even if FAUtil does not classify the URL as a custom service.
     */
    public static final String SERVICE_CATALOG_SERVICE_STR = "ServiceCatalogService";
    public static final String SERVICE_WSDL_URL = "serviceWSDLURL";
}

/*
 * Exercises outbound calls end to end: a connection is made from FAConnectionFactory, and
 * requests, responses and faults go through the handlers it picks. Properties and payloads are
 * loaded from the stubs/samples directory. The static helpers are shared with
 * FAMessageReceiverTest. The tests check which handler a connection chooses and that standard
 * calls get namespace translation. For custom-object services they check that operations such as
 * createOrder become the matching entity operations and that responses are renamed back.
 */
package oracle.cloud.connector.fa;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.impl.CloudAdapterUtil;
import oracle.cloud.connector.osc.OSCEventMessageHandler;
import oracle.tip.tools.ide.adapters.fa.util.FAUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;
import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Outbound calls through FAConnectionFactory, its connection and the handlers it chooses, run as
 * the host runs them.
 */
public class FAConnectionTest {
    /**
     * Types namespace of the custom OrderService; custom requests are expected to be rewritten
     * into it.
     */
    private static final String ORDER_TYPES = "http://xmlns.oracle.com/apps/sales/custExtn/OrderService/types/";

    /**
     * Loads stubs/samples/<name>.properties, resolved against the working directory. The
     * try-with-resources closes the file even when loading fails.
     */
    static Properties sample(String name) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/samples/" + name + ".properties")) {
            props.load(in);
        }
        return props;
    }

    /**
     * Wraps the root of the parsed XML text in a CloudMessage, so each test builds its payload
     * inline.
     */
    static CloudMessage message(String xml) throws Exception {
        return new CloudMessage(XMLDocument.parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    /**
     * The path is given as the InputSource system id, so the parser reads stubs/samples/<name>.xml
     * from the working directory.
     */
    static CloudMessage sampleMessage(String name) throws Exception {
        return new CloudMessage(XMLDocument.parse(new InputSource("stubs/samples/" + name + ".xml")).getDocumentElement());
    }

    /**
     * A null logger makes printXML only return the text; nothing is logged.
     */
    static String xml(CloudMessage message) throws Exception {
        return FAUtil.printXML(message.getMessagePayloadAsDocument(), null);
    }

    /**
     * The cast assumes the factory returns an FAConnection, as getApplicationConnection does.
     */
    private static FAConnection connection(Properties props) {
        return (FAConnection)new FAConnectionFactory(props).getApplicationConnection();
    }

    /**
     * The context carries the same properties, plus the definition parsed from the WSDL named by
     * integrationWSDL.
     */
    static CloudInvocationContext context(Properties props) throws Exception {
        return new CloudInvocationContext(props, CloudAdapterUtil.parseDefinition(props.getProperty("integrationWSDL"), null));
    }

    @Test
    public void describesTheConnector() {
        FACloudConnector connector = new FACloudConnector();
        assertEquals("FA Cloud Connector", connector.getCloudConnectorName());
        assertEquals("1.1,1.2", connector.getCloudConnectorBackendVersions());
        assertEquals("FusionApps", connector.getCloudConnectorBackendName());
    }

    /**
     * Checks that the connection speaks SOAP for any operation, has no session manager and stops
     * being valid after close.
     */
    @Test
    public void connectionIsSoapWithoutSessionAndValidUntilClosed() throws Exception {
        FAConnection connection = connection(sample("standard"));
        assertEquals("SOAP", connection.getEndpointType("any"));
        assertNull(connection.getSessionManager());
        assertTrue(connection.isValid());
        connection.close();
        assertFalse(connection.isValid());
    }

    @Test
    public void choosesTheHandlerOncePerConnection() throws Exception {
        // The handler depends on targetWSDLURL. An .XSD URL (the case is ignored) and the
        // ServiceCatalogService WSDL get the custom handler; the OpportunityService WSDL gets the
        // standard one.
        String[][] cases = {
            { "http://h/custExtn/OrderService.XSD", "FACustomServiceMessageHandler" },
            { "http://h/crmCommon/ServiceCatalogService?WSDL", "FACustomServiceMessageHandler" },
            { "http://h/opptyMgmt/OpportunityService?WSDL", "FAMessageHandler" } };
        for (String[] c : cases) {
            Properties props = new Properties();
            props.setProperty("targetWSDLURL", c[0]);
            FAConnection connection = connection(props);
            List<CloudMessageHandler> handlers = connection.getMessageHandlers();
            assertEquals(1, handlers.size());
            assertEquals(c[1], handlers.get(0).getClass().getSimpleName());
            // Turning on isEvent after the first call must not change the result. The identical
            // list is returned, so handlers are chosen once per connection.
            props.setProperty("isEvent", "true");
            assertSame(handlers, connection.getMessageHandlers());
        }
        List<CloudMessageHandler> handlers = connection(sample("event")).getMessageHandlers();
        assertTrue(handlers.get(0) instanceof OSCEventMessageHandler);
    }

    @Test
    public void standardCallTranslatesCustomObjectNamespacesBothWays() throws Exception {
        Properties props = sample("standard");
        FAConnection connection = connection(props);
        CloudInvocationContext context = context(props);
        // The c namespace is the adapter custom-object namespace plus the suffix x/. Prefix
        // matching keeps that suffix when the namespace is translated.
        CloudMessage request = message("<t:create xmlns:t='urn:t'><c:Rating_c xmlns:c='" +
                                       FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS + "x/'/>" +
                                       "<p:Id xmlns:p='http://xmlns.oscadapter.oracle.com/oracle/apps/cdm/'/></t:create>");
        assertTrue(connection.handleRequest(context, request));
        String sent = xml(request);
        // The suffix survives the swap, giving the FA custom-object path followed by x/.
        assertTrue(sent, sent.contains("xmlns:c=\"/oracle/apps/sales/custExtn/views/common/x/\""));
        assertTrue(sent, sent.contains("xmlns:p=\"/oracle/apps/cdm/\""));

        // The response arrives in FA form: both namespaces are plain paths, and the attribute p:a
        // sits in the cdm path namespace.
        CloudMessage response = message("<t:r xmlns:t='urn:t' xmlns:c='/oracle/apps/sales/custExtn/views/common/'" +
                                        " xmlns:p='/oracle/apps/cdm/'><c:Rating_c p:a='1'/><p:Id/></t:r>");
        assertTrue(connection.handleResponse(context, response));
        String got = xml(response);
        assertTrue(got, got.contains("xmlns:c=\"" + FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS + "\""));
        assertTrue(got, got.contains("xmlns:p=\"http://xmlns.oscadapter.oracle.com/oracle/apps/cdm/\""));
        // The first child is c:Rating_c, and its only attribute is p:a. This shows that attribute
        // namespaces are translated as well as declarations.
        assertEquals("http://xmlns.oscadapter.oracle.com/oracle/apps/cdm/",
                     response.getMessagePayloadAsDocument().getDocumentElement().getFirstChild().getAttributes().item(0).getNamespaceURI());

        // A fault goes through handleError and gets the same inbound translation as a response.
        CloudMessage fault = message("<t:fault xmlns:t='/oracle/apps/sales/custExtn/views/common/'/>");
        assertTrue(connection.handleError(context, fault));
        assertEquals(FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS,
                     fault.getMessagePayloadAsDocument().getDocumentElement().getNamespaceURI());
    }

    @Test
    public void eventConnectionHandsMessagesOnUnchanged() throws Exception {
        Properties props = sample("event");
        // The payload is in the adapter custom-object namespace, which a standard call would
        // rewrite. Equal text before and after shows that the event handler left it unchanged.
        CloudMessage request = message("<c:a xmlns:c='" + FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS + "'/>");
        String before = xml(request);
        assertTrue(connection(props).handleRequest(context(props), request));
        assertEquals(before, xml(request));
    }

    @Test
    public void customCallMapsCreateOrderToCreateEntityAndBack() throws Exception {
        Properties props = sample("custom");
        FAConnection connection = connection(props);
        CloudInvocationContext context = context(props);
        CloudMessage request = sampleMessage("custom-request");
        assertTrue(connection.handleRequest(context, request));
        String sent = xml(request);
        // createOrder is sent as createEntity in the OrderService types namespace, with ns0 as its
        // prefix.
        assertTrue(sent, sent.contains("<ns0:createEntity xmlns:ns0=\"" + ORDER_TYPES + "\""));
        // The order becomes a generic object whose xsi:type names Order_c under the prefix of its
        // custom-object namespace.
        assertTrue(sent, sent.contains("<ns0:object xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ord:Order_c\">"));
        assertTrue(sent, sent.contains("xmlns:ord=\"/oracle/apps/sales/custExtn/views/common/\""));
        assertTrue(sent, sent.contains("<ns0:objectName>Order_c</ns0:objectName>"));

        // The response has two results, a filled one and an empty one, so the test checks that
        // every result is renamed.
        CloudMessage response = message("<ns0:createEntityResponse xmlns:ns0='" + ORDER_TYPES + "'" +
                                        " xmlns:ord='/oracle/apps/sales/custExtn/views/common/'>" +
                                        "<ns0:result><ord:Name>Desk</ord:Name></ns0:result><ns0:result/></ns0:createEntityResponse>");
        assertTrue(connection.handleResponse(context, response));
        String got = xml(response);
        // createEntityResponse is renamed back to createOrderResponse, and each result element
        // becomes an Order element.
        assertTrue(got, got.contains("<ns0:createOrderResponse xmlns:ns0=\"" + ORDER_TYPES + "\""));
        assertTrue(got, got.contains("<ns0:Order><ord:Name>Desk</ord:Name></ns0:Order><ns0:Order/>"));
        assertTrue(got, got.contains("xmlns:ord=\"" + FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS + "\""));
    }

    @Test
    public void customOperationsMapToEntityOperations() throws Exception {
        // Each row gives the custom operation, the entity operation it must become, and whether an
        // objectName element is added. getOrderList is the only one without objectName.
        String[][] cases = {
            { "getOrder", "getEntity", "true" }, { "getOrderList", "getEntityList", "false" },
            { "updateOrder", "updateEntity", "true" }, { "deleteOrder", "deleteEntity", "true" },
            { "findOrder", "findEntity", "true" }, { "mergeOrder", "mergeEntity", "true" },
            { "processOrder", "processEntity", "true" } };
        for (String[] c : cases) {
            Properties props = sample("custom");
            props.setProperty("targetOperation", c[0]);
            CloudMessage request = message("<a:" + c[0] + " xmlns:a='urn:a'><a:Order>\n<b:Id xmlns:b='urn:b'/></a:Order>" +
                                           "<a:fetchSize>5</a:fetchSize></a:" + c[0] + ">");
            connection(props).handleRequest(context(props), request);
            String sent = xml(request);
            assertTrue(sent, sent.contains("<ns0:" + c[1] + " "));
            // A whitespace first child leaves the object's type unprefixed.
            assertTrue(sent, sent.contains("xsi:type=\"Order_c\""));
            // Elements other than the object, such as fetchSize, move into the ns0 namespace with
            // their content kept.
            assertTrue(sent, sent.contains("<ns0:fetchSize>5</ns0:fetchSize>"));
            assertEquals(sent, Boolean.parseBoolean(c[2]), sent.contains("<ns0:objectName>Order_c</ns0:objectName>"));
        }
    }

    @Test
    public void customObjectInDefaultNamespaceGetsAManagerPrefix() throws Exception {
        Properties props = sample("custom");
        // The object's child uses a default namespace and has no prefix. The handler therefore has
        // to declare one so that xsi:type can name the type.
        CloudMessage request = message("<a:createOrder xmlns:a='urn:a'><a:Order><Name xmlns='urn:order'/></a:Order></a:createOrder>");
        connection(props).handleRequest(context(props), request);
        String sent = xml(request);
        // The declared prefix is ns4, and xsi:type uses it.
        assertTrue(sent, sent.contains("xmlns:ns4=\"urn:order\""));
        assertTrue(sent, sent.contains("xsi:type=\"ns4:Order_c\""));
    }

    @Test
    public void customResponsesOtherThanCrudKeepTheirNames() throws Exception {
        Properties props = sample("custom");
        // Only CRUD responses are renamed, so a deleteEntityResponse comes back exactly as sent.
        CloudMessage response = message("<a:deleteEntityResponse xmlns:a='urn:a'><a:result/></a:deleteEntityResponse>");
        connection(props).handleResponse(context(props), response);
        assertTrue(xml(response).contains("<a:deleteEntityResponse xmlns:a=\"urn:a\"><a:result/></a:deleteEntityResponse>"));
    }

    @Test
    public void serviceThatIsNoCustomXsdGoesToTheStandardHandlerUnchanged() throws Exception {
        Properties props = sample("custom");
        // Without serviceWSDLURL the service is not treated as a custom XSD. The standard handler
        // then does only its namespace translation and leaves createOrder unrenamed.
        props.remove("serviceWSDLURL");
        CloudMessage request = message("<a:createOrder xmlns:a='urn:a'><c:Order xmlns:c='" +
                                       FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS + "'><c:N/></c:Order></a:createOrder>");
        connection(props).handleRequest(context(props), request);
        String sent = xml(request);
        assertTrue(sent, sent.contains("<a:createOrder xmlns:a=\"urn:a\"><c:Order xmlns:c=\"" +
                                       FAConstants.FA_DEFAULT_CUSTOM_OBJECT_NS + "\"><c:N/></c:Order>"));
    }
}

/*
 * Runs inbound listeners against an FAServer on a free local port that serves the event
 * subscription REST resource. Each test activates a receiver through FACloudConnector, with an
 * endpoint that records the message it is handed and returns a fixed reply. It then checks the
 * WSDL the listener serves, how messages are rewritten in each direction, and how subscriptions
 * are created, disabled, re-enabled or refused. Deactivation is checked last in each case.
 */
package oracle.cloud.connector.fa;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.net.httpserver.HttpServer;

import java.util.Properties;

import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.tip.tools.ide.adapters.osc.util.OSCCloudUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.FAServer;

import static oracle.cloud.connector.fa.FAConnectionTest.context;
import static oracle.cloud.connector.fa.FAConnectionTest.message;
import static oracle.cloud.connector.fa.FAConnectionTest.sample;
import static oracle.cloud.connector.fa.FAConnectionTest.sampleMessage;
import static oracle.cloud.connector.fa.FAConnectionTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Inbound listeners activated, fed and released through FACloudConnector, against the FA server
 * stand-in.
 */
public class FAMessageReceiverTest {
    /**
     * Endpoint URL that event activations subscribe for. The subscription id is derived from it,
     * so the test can look the subscription up directly.
     */
    private static final String ENDPOINT_URL = "https://localhost:7002/integration/OpportunityEvents/";

    private HttpServer server;
    private String subscriptionsURL;
    /**
     * Last message the endpoint was handed, recorded by the callback set up in activate.
     */
    private CloudMessage handed;
    private final FACloudConnector connector = new FACloudConnector();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The subscriptions URL is built from the port
        // actually bound.
        server = FAServer.start(0);
        subscriptionsURL = "http://localhost:" + server.getAddress().getPort() + "/subscriptions";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * eventSubscriptionURL must be set before the context is built, because the subscription calls
     * read it from the context's connection properties.
     */
    private FAMessageReceiver activate(Properties props) throws Exception {
        props.setProperty("eventSubscriptionURL", subscriptionsURL);
        CloudInvocationContext context = context(props);
        FAMessageReceiver receiver = (FAMessageReceiver)connector.eventListenerActivation(
            new FAConnectionFactory(props), new CloudEndpointFactory(context, message -> {
                // Records what the listener passes on. The reply puts a custom object in its
                // adapter namespace so the outbound rewrite can be checked.
                handed = message;
                return message("<x:reply xmlns:x='urn:x'><x:Order><o:N xmlns:o='" +
                               FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS + "'/></x:Order></x:reply>");
            }));
        // The base SSL URL and context URI come from the sample and must be set before activation.
        receiver.setBaseSSLURL(props.getProperty("baseSSLURL"));
        receiver.setContextURI(props.getProperty("contextURI"));
        receiver.activation();
        return receiver;
    }

    /**
     * Queries the server directly for the id generated from ENDPOINT_URL and returns the status
     * code followed by the body.
     */
    private String subscription() {
        ClientResponse response = Client.create().resource(subscriptionsURL + "/" +
                                                           OSCCloudUtils.generateSubscriptionID(ENDPOINT_URL)).get(ClientResponse.class);
        return response.getStatus() + " " + response.getEntity(String.class);
    }

    @Test
    public void listenerServesTheEndpointWsdlAndRewritesMessagesBothWays() throws Exception {
        FAMessageReceiver receiver = activate(sample("listen"));
        String wsdl = receiver.getSOAPBindingWSDL();
        // The served WSDL names the endpoint service and points at the listener's location built
        // from the sample URLs.
        assertTrue(wsdl, wsdl.contains("<service name=\"OrderEndpointService\">"));
        assertTrue(wsdl, wsdl.contains("location=\"https://localhost:7002/integration/OrderListener/\""));

        CloudMessage reply = receiver.onMessage(message(
            "<a:processOrder xmlns:a='urn:a'><a:Order><o:N xmlns:o='/oracle/apps/sales/custExtn/views/common/'/>" +
            "<p:Id xmlns:p='/oracle/apps/cdm/'/></a:Order></a:processOrder>"));
        String got = xml(handed);
        // Inbound, the root moves into the integration types namespace. FA path namespaces take
        // their adapter forms: the custom-object one is swapped and cdm gets the host.
        assertTrue(got, got.contains("<a:processOrder xmlns:a=\"http://xmlns.example.com/OrderIntegration/types\""));
        assertTrue(got, got.contains("<a:Order><o:N xmlns:o=\"" + FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS + "\"/>"));
        assertTrue(got, got.contains("xmlns:p=\"http://xmlns.oscadapter.oracle.com/oracle/apps/cdm/\""));
        String sent = xml(reply);
        // Outbound, the reply's root moves into the extension types namespace, and the custom
        // object goes back to its FA form.
        assertTrue(sent, sent.contains("<x:reply xmlns:x=\"" + FAConstants.OSC_EXT_WS_DEFAULT_TYPES_NS + "\">"));
        assertTrue(sent, sent.contains("<x:Order><o:N xmlns:o=\"" + FAConstants.FA_DEFAULT_CUSTOM_OBJECT_NS + "\"/>"));

        connector.eventListenerDeactivation(receiver);
        // A deactivated receiver hands nothing on and returns null.
        assertNull(receiver.onMessage(message("<a:b xmlns:a='urn:a'/>")));
    }

    @Test
    public void eventListenerSubscribesAndUnwrapsDataObjectResults() throws Exception {
        FAMessageReceiver receiver = activate(sample("event"));
        // Activating an event listener creates an enabled subscription on the server.
        assertTrue(subscription(), subscription().contains("\"enabled\":true"));
        assertTrue(receiver.getSOAPBindingWSDL().contains("location=\"" + ENDPOINT_URL + "\""));
        // The SOAP action is the event operation named in the sample.
        assertEquals("onOpportunityCreate", receiver.getSOAPAction());

        receiver.onMessage(sampleMessage("event"));
        String got = xml(handed);
        assertTrue(got, got.contains("<ns01:onEvent xmlns:ns01=\"http://xmlns.example.com/OrderIntegration/types\">" +
                                     "<ns0:onOpportunityCreate"));
        // The DataObjectResult's Value now stands as the result, at the end of the payload.
        assertTrue(got, got.matches("(?s).*<(\\w+:)?result [^>]*xsi:type=\"opp:Opportunity\"[^>]*><opp:Name>Big deal</opp:Name>" +
                                    "</(\\w+:)?result></ns0:onOpportunityCreate></ns01:onEvent>"));

        // Deactivation disables the subscription and keeps it. Activating again then enables the
        // same id.
        connector.eventListenerDeactivation(receiver);
        assertTrue(subscription(), subscription().contains("\"enabled\":false"));
        activate(sample("event"));
        assertTrue(subscription(), subscription().contains("\"enabled\":true"));
    }

    @Test
    public void eventListenerFailsWhenAnotherSubscriptionHoldsTheUrl() throws Exception {
        // A subscription under another id already holds ENDPOINT_URL. The server accepts it with
        // 204, and the later activation is refused with 409.
        ClientResponse response = Client.create().resource(subscriptionsURL).post(ClientResponse.class,
            "{\"id\":\"other\",\"endpointUrl\":\"" + ENDPOINT_URL + "\",\"enabled\":true}");
        assertEquals(204, response.getStatus());
        try {
            activate(sample("event"));
            fail("activated");
        } catch (CloudInvocationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("409 : Activate event failed : Subscription already exists, id = other"));
        }
    }

    @Test
    public void releasingAnEventListenerWithoutSubscriptionOnlyWarns() throws Exception {
        Properties props = sample("listen");
        // isEvent is turned on for a sample that never subscribed, so deactivation meets a missing
        // subscription.
        props.setProperty("isEvent", "true");
        props.setProperty("eventSubscriptionURL", subscriptionsURL);
        FAMessageReceiver receiver = (FAMessageReceiver)connector.eventListenerActivation(
            new FAConnectionFactory(props), new CloudEndpointFactory(context(props), null));
        receiver.setBaseSSLURL("https://localhost:7002");
        receiver.setContextURI("/none");
        // The receiver was never activated; deactivation still completes without throwing, and the
        // receiver returns null afterwards.
        connector.eventListenerDeactivation(receiver);
        assertNull(receiver.onMessage(message("<a:b xmlns:a='urn:a'/>")));
    }
}

package oracle.tip.tools.ide.adapters.osc.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.osc.OSCEventSubscriptionActions;

/**
 * Event subscriptions at the FA server's event subscription REST resource, whose URL is the
 * connection property eventSubscriptionURL.
 */
public class OSCCloudUtils {

    /**
     * True when the connection factory property isEvent is "true".
     */
    public static boolean isEvent(CloudApplicationConnectionFactory connectionFactory) {
        return "true".equals(connectionFactory.getConnectionFactoryProperties().getProperty("isEvent"));
    }

    /**
     * The same id for the same endpoint URL on every node: a name-based UUID of the URL.
     */
    public static String generateSubscriptionID(String endpointUrl) {
        return UUID.nameUUIDFromBytes(endpointUrl.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * True when the subscription of the endpoint URL exists (200), false when it does not (404).
     */
    public static boolean hasEventSubscription(CloudInvocationContext context,
                                               String endpointUrl) throws CloudInvocationException {
        ClientResponse response =
            send("GET", context, "/" + generateSubscriptionID(endpointUrl), null);
        if (response.getStatus() == 200) {
            return true;
        }
        if (response.getStatus() == 404) {
            return false;
        }
        throw new CloudInvocationException("Error: " + response.getStatus() +
                                           " : Get subscription failed : " +
                                           response.getEntity(String.class));
    }

    /**
     * Creates the enabled subscription of the endpoint URL.
     */
    public static ClientResponse crudSubscription(OSCEventSubscriptionActions action,
                                                  CloudInvocationContext context,
                                                  String endpointUrl) throws CloudInvocationException {
        return send(action.name(), context, "",
                    "{\"id\":\"" + generateSubscriptionID(endpointUrl) + "\",\"endpointUrl\":\"" +
                    endpointUrl + "\",\"enabled\":true}");
    }

    /**
     * Enables or disables the subscription of the endpoint URL.
     */
    public static ClientResponse crudSubscription(OSCEventSubscriptionActions action,
                                                  CloudInvocationContext context, String endpointUrl,
                                                  boolean enabled) throws CloudInvocationException {
        return send(action.name(), context, "/" + generateSubscriptionID(endpointUrl),
                    "{\"enabled\":" + enabled + "}");
    }

    private static ClientResponse send(String method, CloudInvocationContext context, String path,
                                       String json) throws CloudInvocationException {
        String url = (String)context.getCloudConnectionProperties().get("eventSubscriptionURL");
        try {
            return Client.create().resource(url + path).type("application/json").method(method,
                                                                                          ClientResponse.class,
                                                                                          json);
        } catch (RuntimeException e) {
            throw new CloudInvocationException(e);
        }
    }
}

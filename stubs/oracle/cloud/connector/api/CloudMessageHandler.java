package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): a handler that the host runs on the messages of
 * an outbound call. Returning false stops the handlers after it.
 */
public interface CloudMessageHandler {
    boolean handleRequestMessage(CloudInvocationContext context,
                                 CloudMessage message) throws CloudInvocationException;

    boolean handleResponseMessage(CloudInvocationContext context,
                                  CloudMessage message) throws CloudInvocationException;

    boolean handleErrorMessage(CloudInvocationContext context,
                               CloudMessage message) throws CloudInvocationException;
}

package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): the integration that inbound messages go to.
 * The host plugs it in; raiseEvent returns the integration's reply.
 */
public interface CloudEndpoint {
    CloudMessage raiseEvent(CloudMessage message) throws Exception;
}

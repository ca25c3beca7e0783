package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): an inbound listener.
 */
public interface CloudMessageReceiver {
    void activation() throws Exception;

    CloudMessage onMessage(CloudMessage message) throws Exception;

    void release();
}

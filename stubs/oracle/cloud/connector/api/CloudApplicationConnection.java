package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): an outbound connection.
 */
public interface CloudApplicationConnection {
    SessionManager getSessionManager();

    String getEndpointType(String portTypeName);

    void close();

    boolean isValid();
}

package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): a connector failure.
 */
public class CloudConnectorException extends Exception {
    private static final long serialVersionUID = 1L;
}

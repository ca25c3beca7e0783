package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): a failed call or activation.
 */
public class CloudInvocationException extends Exception {
    private static final long serialVersionUID = 1L;

    public CloudInvocationException(String message) {
        super(message);
    }

    public CloudInvocationException(Throwable cause) {
        super(cause);
    }
}

package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): gives a listener its integration and context.
 */
public class CloudEndpointFactory {
    public CloudEndpointFactory(CloudInvocationContext context, CloudEndpoint endpoint) {
        m_context = context;
        m_endpoint = endpoint;
    }

    public CloudEndpoint createEndpoint() {
        return m_endpoint;
    }

    public CloudInvocationContext getCloudInvocationContext() {
        return m_context;
    }

    private final CloudInvocationContext m_context;
    private final CloudEndpoint m_endpoint;
}

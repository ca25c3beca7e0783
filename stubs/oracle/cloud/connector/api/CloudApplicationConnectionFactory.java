package oracle.cloud.connector.api;

import java.util.Properties;

/**
 * Stand-in for the integration server (the host): the factory of outbound connections.
 */
public interface CloudApplicationConnectionFactory {
    Properties getConnectionFactoryProperties();

    CloudApplicationConnection getApplicationConnection();
}

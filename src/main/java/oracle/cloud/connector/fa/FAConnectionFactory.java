package oracle.cloud.connector.fa;

import java.util.Properties;

import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudApplicationConnectionFactory;

/**
 * Connection factory for FA SaaS Cloud applications.
 */
public class FAConnectionFactory implements CloudApplicationConnectionFactory {

    /**
     * Creates a factory for the given connection factory properties.
     */
    public FAConnectionFactory(Properties properties) {
        m_properties = properties;
    }

    /**
     * The connection factory properties, such as targetWSDLURL and isEvent.
     */
    public Properties getConnectionFactoryProperties() {
        return m_properties;
    }

    /**
     * Each call gives a new connection on this factory.
     */
    public CloudApplicationConnection getApplicationConnection() {
        return new FAConnection(this);
    }

    private Properties m_properties;
}

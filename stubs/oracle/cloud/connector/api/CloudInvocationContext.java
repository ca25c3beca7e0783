package oracle.cloud.connector.api;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;

/**
 * Stand-in for the integration server (the host): the context of one call. The host gives the
 * same properties as connection and operation properties, and puts the integration WSDL among the
 * context objects under "wsdlDefinition".
 */
public class CloudInvocationContext {
    public CloudInvocationContext(Map<Object, Object> properties, Definition integrationWSDL) {
        m_properties = properties;
        m_integrationWSDL = integrationWSDL;
        m_contextObjects.put("wsdlDefinition", integrationWSDL);
    }

    public Map<Object, Object> getCloudOperationProperties() {
        return m_properties;
    }

    public Map<Object, Object> getCloudConnectionProperties() {
        return m_properties;
    }

    public Definition getIntegrationWSDL() {
        return m_integrationWSDL;
    }

    public String getTargetOperationName() {
        return (String)m_properties.get("targetOperation");
    }

    public CloudAdapterLoggingService getLoggingService() {
        return m_logger;
    }

    public NamespaceManager getNamespaceManager() {
        return m_namespaceManager;
    }

    public Object getContextObject(String key) {
        return m_contextObjects.get(key);
    }

    public void setContextObject(String key, Object value) {
        m_contextObjects.put(key, value);
    }

    private final Map<Object, Object> m_properties;
    private final Definition m_integrationWSDL;
    private final Map<String, Object> m_contextObjects = new HashMap<String, Object>();
    private final CloudAdapterLoggingService m_logger =
        new CloudAdapterLoggingService(CloudAdapterLoggingService.Level.INFO);
    private final NamespaceManager m_namespaceManager = new NamespaceManager();
}

/*
 * Declares connector and backend metadata plus event listener activation and deactivation.
 */
package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): the connector it loads.
 */
public interface CloudConnector {
    String getCloudConnectorName();

    String getCloudConnectorDescription();

    String getCloudConnectorVersion();

    String getCloudConnectorVendor();

    String getCloudConnectorBackendName();

    String getCloudConnectorBackendVersions();

    String getCloudConnectorBackendVendor();

    CloudMessageReceiver eventListenerActivation(CloudApplicationConnectionFactory cloudConnFctry,
                                                 CloudEndpointFactory endpointFactory) throws Exception;

    void eventListenerDeactivation(CloudMessageReceiver receiver);
}

package oracle.cloud.connector.fa;

import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudConnector;
import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudMessageReceiver;

/**
 * Cloud connector implementation for connecting to FA SaaS
 * Cloud applications for event subscription.
 * 
 */
public class FACloudConnector implements CloudConnector {
    
    /**
     * Default constructor
     */
    public FACloudConnector() {
    }
    
    /**
     * Cloud connector name.
     */
    @Override
    public String getCloudConnectorName() {
        return "FA Cloud Connector";
    }

    /**
     * Cloud connector description.
     */
    @Override
    public String getCloudConnectorDescription() {
        return "FA SaaS Cloud Connector";
    }

    /**
     * Cloud connector version.
     */
    @Override
    public String getCloudConnectorVersion() {
        return "12.1.3.0.0";
    }

    /**
     * Cloud connector vendor.
     */
    @Override
    public String getCloudConnectorVendor() {
        return "Oracle";
    }

    /**
     * Cloud connector backend name.
     */
    @Override
    public String getCloudConnectorBackendName() {
        return "FusionApps";
    }

    /**
     * Cloud connector backend supported version.
     */
    @Override
    public String getCloudConnectorBackendVersions() {
        // Comma-separated list of backend versions, e.g. "1.1,1.2". Add new versions here and keep
        // the comma format.
        return "1.1,1.2";
    }

    /**
     * Cloud connector backend vendor.
     */
    @Override
    public String getCloudConnectorBackendVendor() {
        return "Oracle";
    }

    /**
     * Event activation method for the cloud connector.
     * 
     * @return an instance of cloud message receiver
     */
    @Override
    public CloudMessageReceiver eventListenerActivation(CloudApplicationConnectionFactory cloudConnFctry, CloudEndpointFactory endpointFactory) throws Exception {
        // Each activation builds a new receiver. The caller holds it and must pass the same
        // instance back to eventListenerDeactivation.
        return new FAMessageReceiver(cloudConnFctry, endpointFactory);
    }

    /**
     * Event deactivation method for the cloud connector.
     * 
     * @param faReceiver the receiver to release
     */
    @Override
    public void eventListenerDeactivation(CloudMessageReceiver faReceiver) {
        // Releases the receiver returned by eventListenerActivation. A null argument throws
        // NullPointerException.
        faReceiver.release();
    }
}

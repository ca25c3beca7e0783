/*
 * Holds the URLs, SOAP action, binding WSDL text and external WSDL of a SOAP listener, with an
 * info-level logger; subclasses supply activation, message handling and release.
 */
package oracle.cloud.connector.impl.soap;

import javax.wsdl.Definition;

import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudMessageReceiver;

/**
 * Stand-in for the integration server (the host): a SOAP listener. The host sets its URLs before
 * activation and serves the binding WSDL that activation sets.
 */
public abstract class BaseSOAPMessageReceiver implements CloudMessageReceiver {
    public void setExternalWSDL(Definition externalWSDL) {
        m_externalWSDL = externalWSDL;
    }

    public String getBaseURL() {
        return m_baseURL;
    }

    public void setBaseURL(String baseURL) {
        m_baseURL = baseURL;
    }

    public String getBaseSSLURL() {
        return m_baseSSLURL;
    }

    public void setBaseSSLURL(String baseSSLURL) {
        m_baseSSLURL = baseSSLURL;
    }

    public String getContextURI() {
        return m_contextURI;
    }

    public void setContextURI(String contextURI) {
        m_contextURI = contextURI;
    }

    public String getSOAPAction() {
        return m_soapAction;
    }

    public void setSOAPAction(String soapAction) {
        m_soapAction = soapAction;
    }

    public String getSOAPBindingWSDL() {
        return m_soapBindingWSDL;
    }

    public void setSOAPBindingWSDL(String soapBindingWSDL) {
        m_soapBindingWSDL = soapBindingWSDL;
    }

    public CloudAdapterLoggingService getLogger() {
        return m_logger;
    }

    private Definition m_externalWSDL;
    private String m_baseURL;
    private String m_baseSSLURL;
    private String m_contextURI;
    private String m_soapAction;
    private String m_soapBindingWSDL;
    private final CloudAdapterLoggingService m_logger =
        new CloudAdapterLoggingService(CloudAdapterLoggingService.Level.INFO);
}

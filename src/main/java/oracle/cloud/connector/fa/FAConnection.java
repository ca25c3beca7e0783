package oracle.cloud.connector.fa;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.api.SessionManager;
import oracle.cloud.connector.impl.AbstractCloudApplicationConnection;
import oracle.cloud.connector.osc.OSCEventMessageHandler;
import oracle.tip.tools.ide.adapters.fa.util.FAUtil;
import oracle.tip.tools.ide.adapters.osc.util.OSCCloudUtils;

/**
 * Implementation class for CloudApplicationConnection.
 * <p>
 * The class represent a connection to SalesCloud.
 *
 */
public class FAConnection extends AbstractCloudApplicationConnection {

    /**
     * Creates a connection for the given connection factory.
     */
    public FAConnection(CloudApplicationConnectionFactory cloudConnFctry) { 
        m_connectionFactory = cloudConnFctry;
        // Whether this connection handles events is decided once, from the factory, when the
        // connection is built.
        isEvent = OSCCloudUtils.isEvent(m_connectionFactory);
    }

    /**
     * Get the session manager - cookies, tokens, session
     *
     * @return the session manager
     */
    public SessionManager getSessionManager() { 
        // No session manager is provided, so callers must accept null here.
        return null;
    } 
    /**
     *get the endpointType.
     *
     *@param portTypeName the target operation
     *
     *@return the endpoint type, always SOAP
    */
    public String getEndpointType(String portTypeName) {
        return "SOAP";
    }
    
    private boolean isEvent = false;

    /**
     * Returns an applicable message handler based on the incoming messages.
     * @return the message handlers
     */
    @Override
    protected List<CloudMessageHandler> getMessageHandlers() {
        // Handlers are built lazily on the first call and then cached. Later calls return the same
        // list even if the factory properties change.
        if (messageHandlers == null) {
            messageHandlers = new ArrayList<CloudMessageHandler>();
            if (isEvent) {
                messageHandlers.add(new OSCEventMessageHandler());
            } else {
                // The factory must be an FAConnectionFactory. When isCustomServiceXsd is false,
                // targetWSDLURL must also be present, or the contains call throws
                // NullPointerException.
                String targetWSDL = 
                (String)(((FAConnectionFactory)m_connectionFactory).getConnectionFactoryProperties()).get("targetWSDLURL");
                // Custom-service XSDs and service-catalog WSDLs both go to the custom handler.
                // Exactly one handler is ever added to the list.
                if (FAUtil.isCustomServiceXsd(targetWSDL) || targetWSDL.contains(FAConstants.SERVICE_CATALOG_SERVICE_STR)) {
                    messageHandlers.add(new FACustomServiceMessageHandler());                    
                } else {
                    messageHandlers.add(new FAMessageHandler());  
                }          
            } 
                 
        }
        return messageHandlers;
    }

    /**
     * Marks this connection as closed.
    */
    public void close() {
        m_closed = true;
    }
    
    /**
     * A connection stays valid until close() is called, and nothing reopens it.
     */
    public boolean isValid() { 
        return !m_closed;
    }

    private boolean m_closed;
    private CloudApplicationConnectionFactory m_connectionFactory;
    private List<CloudMessageHandler> messageHandlers;
}

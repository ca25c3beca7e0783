/*
 * Request, response and error each run the subclass's handlers in list order, logging each at info
 * level; the first false return stops the run and gives false, otherwise, even with no handlers,
 * true.
 */
package oracle.cloud.connector.impl;

import java.util.List;

import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;

/**
 * Stand-in for the integration server (the host): runs a connection's message handlers on a
 * request, a response or an error, in order, stopping at the first that returns false.
 */
public abstract class AbstractCloudApplicationConnection implements CloudApplicationConnection {
    protected abstract List<CloudMessageHandler> getMessageHandlers();

    public boolean handleRequest(CloudInvocationContext context,
                                 CloudMessage message) throws CloudInvocationException {
        return runHandlers(REQUEST, context, message);
    }

    public boolean handleResponse(CloudInvocationContext context,
                                  CloudMessage message) throws CloudInvocationException {
        return runHandlers(RESPONSE, context, message);
    }

    public boolean handleError(CloudInvocationContext context,
                               CloudMessage message) throws CloudInvocationException {
        return runHandlers(ERROR, context, message);
    }

    private boolean runHandlers(int kind, CloudInvocationContext context,
                                CloudMessage message) throws CloudInvocationException {
        for (CloudMessageHandler handler : getMessageHandlers()) {
            context.getLoggingService().logInfo("Running " + handler.getClass().getName());
            boolean goOn =
                kind == REQUEST ? handler.handleRequestMessage(context, message) :
                kind == RESPONSE ? handler.handleResponseMessage(context, message) :
                handler.handleErrorMessage(context, message);
            if (!goOn) {
                return false;
            }
        }
        return true;
    }

    private static final int REQUEST = 0;
    private static final int RESPONSE = 1;
    private static final int ERROR = 2;
}

/*
 * Passes every request, response and error of an event connection through one logging step and
 * leaves the payload unchanged. That step serialises the payload to XML, logs it at debug level
 * and returns true.
 */
package oracle.cloud.connector.osc;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.tip.tools.ide.adapters.fa.util.FAUtil;

/**
 * Handler of an event connection. Event payloads are shaped by FAMessageReceiver, so messages are
 * only logged and handed on unchanged.
 */
public class OSCEventMessageHandler implements CloudMessageHandler {

    public OSCEventMessageHandler() {
        super();
    }

    @Override
    public boolean handleRequestMessage(CloudInvocationContext context,
                                        CloudMessage message) throws CloudInvocationException {
        return log(context, message);
    }

    @Override
    public boolean handleResponseMessage(CloudInvocationContext context,
                                         CloudMessage message) throws CloudInvocationException {
        return log(context, message);
    }

    @Override
    public boolean handleErrorMessage(CloudInvocationContext context,
                                      CloudMessage message) throws CloudInvocationException {
        return log(context, message);
    }

    private boolean log(CloudInvocationContext context,
                        CloudMessage message) throws CloudInvocationException {
        try {
            // The payload is only read and written out as text; FAUtil.printXML logs it through
            // the context's logging service.
            FAUtil.printXML(message.getMessagePayloadAsDocument(), context.getLoggingService());
        } catch (Exception e) {
            // Serialisation failures such as a TransformerException are wrapped, so only
            // CloudInvocationException leaves the handler.
            throw new CloudInvocationException(e);
        }
        return true;
    }
}

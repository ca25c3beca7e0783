/*
 * Rewrites custom-object namespaces in the payloads of standard FA calls. Outbound requests are
 * translated from the adapter forms to the FA forms, and inbound responses and faults the other
 * way. Each pass first swaps the custom-object namespace prefix and then adds or strips the
 * adapter host on namespaces that begin with the separator. Requests that the invocation context
 * marks as custom are left unchanged.
 */
package oracle.cloud.connector.fa;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.tip.tools.ide.adapters.fa.util.FAUtil;

import org.w3c.dom.Document;

/**
 * Handler for the standard FA web services. Requests go from the adapter form of the custom-object
 * namespaces to the FA form; responses and errors come back the other way.
 */
public class FAMessageHandler implements CloudMessageHandler {

    public FAMessageHandler() {
        super();
    }

    @Override
    public boolean handleRequestMessage(CloudInvocationContext context,
                                        CloudMessage message) throws CloudInvocationException {
        // A custom request has been rewritten by FACustomServiceMessageHandler already.
        if (!Boolean.TRUE.equals(context.getContextObject(FAConstants.IS_CUSTOM_REQUEST))) {
            // On the way out the adapter host is also taken off. In the tests, the adapter form of
            // the cdm namespace leaves as the plain path /oracle/apps/cdm/.
            translate(message, FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS,
                      FAConstants.FA_DEFAULT_CUSTOM_OBJECT_NS, false);
        }
        // Returns true whether or not a translation ran.
        return true;
    }

    @Override
    public boolean handleResponseMessage(CloudInvocationContext context,
                                         CloudMessage message) throws CloudInvocationException {
        translate(message, FAConstants.FA_DEFAULT_CUSTOM_OBJECT_NS,
                  FAConstants.FA_ADAPTER_DEFAULT_CUSTOM_OBJECT_NS, true);
        return true;
    }

    @Override
    public boolean handleErrorMessage(CloudInvocationContext context,
                                      CloudMessage message) throws CloudInvocationException {
        // Faults get the same inbound translation as responses. An error payload in the FA
        // custom-object namespace therefore reaches the adapter in its adapter form.
        return handleResponseMessage(context, message);
    }

    private void translate(CloudMessage message, String from, String to, boolean fromFA) {
        Document messagePayloadAsDocument = message.getMessagePayloadAsDocument();
        new XmlNamespaceXlateUtil().addTranslation(from, to).translateNamespaces(messagePayloadAsDocument);
        FAUtil.updateDefaultCustomObjNS(messagePayloadAsDocument,
                                        messagePayloadAsDocument.getDocumentElement(), fromFA);
        // Renaming can replace the root element node, so the payload is set again from the
        // document's current root and not from an element read earlier.
        message.setMessagePayload(messagePayloadAsDocument.getDocumentElement());
    }
}

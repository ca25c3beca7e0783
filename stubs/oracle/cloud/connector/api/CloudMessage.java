package oracle.cloud.connector.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the integration server (the host): a message whose payload is an element.
 */
public class CloudMessage {
    public CloudMessage(Element payload) {
        m_payload = payload;
    }

    public Document getMessagePayloadAsDocument() {
        return m_payload.getOwnerDocument();
    }

    public void setMessagePayload(Object payload) {
        m_payload = (Element)payload;
    }

    private Element m_payload;
}

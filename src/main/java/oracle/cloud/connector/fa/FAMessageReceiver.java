/*
 * Receives inbound SOAP messages for a connector endpoint, rewrites their XML namespaces to match
 * the integration WSDL, hands them to the cloud endpoint through raiseEvent, and rewrites any
 * reply in the reverse direction. The constructor captures the endpoint factory, a created
 * endpoint, the invocation context, the logger and the integration WSDL's target namespace, and
 * records once whether the connection is in event mode; that flag steers nearly every method.
 * activation builds an endpoint WSDL whose bindings point at this receiver's SSL URL and installs
 * it as the SOAP binding WSDL, first registering an event subscription in event mode. release
 * marks the receiver released and, in event mode, disables the subscription, after which onMessage
 * returns null without doing any work.
 */
package oracle.cloud.connector.fa;

import com.sun.jersey.api.client.ClientResponse;

import java.io.StringReader;

import javax.wsdl.Definition;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudConnectorException;
import oracle.cloud.connector.api.CloudEndpoint;
import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.impl.CloudAdapterUtil;
import oracle.cloud.connector.impl.soap.BaseSOAPMessageReceiver;
import oracle.cloud.connector.osc.OSCEventSubscriptionActions;
import oracle.tip.tools.ide.adapters.fa.util.FAUtil;
import oracle.tip.tools.ide.adapters.osc.util.OSCCloudUtils;
import oracle.xml.parser.v2.XMLElement;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FAMessageReceiver extends BaseSOAPMessageReceiver {

  /**
   * Registers the integration WSDL as the external WSDL and keeps its target namespace, from which
   * handleRequestMessage derives the types namespace for renamed request elements.
   */
  public FAMessageReceiver(CloudApplicationConnectionFactory connectionFactory,
                           CloudEndpointFactory cloudEndpointFactory) throws CloudInvocationException,
                                                                             CloudConnectorException {
    m_cloudEndpointFactory = cloudEndpointFactory;
    // Event mode is fixed here from the connection factory and never changes afterwards, so the
    // receiver's behaviour in every later call follows this one check.
    isEvent = OSCCloudUtils.isEvent(connectionFactory);
    m_cloudEndpoint = cloudEndpointFactory.createEndpoint();

    this.m_cloudInvocationContext = cloudEndpointFactory.getCloudInvocationContext();

    m_logger = cloudEndpointFactory.getCloudInvocationContext().getLoggingService();

    Definition intgWsdlDef = cloudEndpointFactory.getCloudInvocationContext().getIntegrationWSDL();
    m_requestWsdlTargetNS = intgWsdlDef.getTargetNamespace();

    setExternalWSDL(intgWsdlDef);

  }

  private Definition getEndpointWsdlDef(CloudInvocationContext cloudInvocationContext,
                                        String uri) throws CloudInvocationException {

    String endpointWsdlUri = uri;
    if (!isEvent) {
      String endpointWSDLURL =
        (String)cloudInvocationContext.getCloudOperationProperties().get("endpointWSDLURL");
      endpointWsdlUri = uri.substring(0, uri.lastIndexOf("/")); //strip the operation name
      endpointWsdlUri = endpointWsdlUri.concat("/").concat(endpointWSDLURL);
    }

    return CloudAdapterUtil.parseDefinition(endpointWsdlUri, cloudInvocationContext);
  }


  private String getEndpointWsdl(Definition endpointDef)
    throws Exception {
    // Serializes the definition and parses that text against its document base URI, so the later
    // steps work on the re-parsed definition rather than the object passed in.
    endpointDef =
        oracle.tip.adapter.cloud.CloudAdapterUtil.parseWSDL(endpointDef.getDocumentBaseURI(),
                                                            oracle.tip.adapter.cloud.CloudAdapterUtil.serializeWSDL(endpointDef));

    String uri = getBaseSSLURL() + getContextURI();
    if (uri != null && !uri.endsWith("/")) {
      uri += "/";
    }
    if (m_logger != null && m_logger.isLevel(CloudAdapterLoggingService.Level.INFO)) {
      m_logger.logInfo("Endpoint URI =>" + uri);
    }
    // The re-parsed definition and this receiver's address go to replaceBindings, and the
    // serialized result is the text activation installs as the SOAP binding WSDL.
    Definition modified =
      oracle.tip.adapter.cloud.CloudAdapterUtil.replaceBindings(endpointDef, uri);
    String wsdl = oracle.tip.adapter.cloud.CloudAdapterUtil.serializeWSDL(modified);
    if (m_logger != null && m_logger.isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
      m_logger.logDebug("Fusion Apps Endpoint WSDL ==>");
      m_logger.logDebug(wsdl);
      m_logger.logDebug("<==");
    }
    return wsdl;
  }


  /**
   * Uses the same slash-terminated endpoint URL as unSubscribeEvent so both look up the same
   * subscription. An existing subscription is updated with PUT and flag true; otherwise one is
   * created with POST. It either returns true or throws, and every exception raised inside the
   * try, including the 409 one built below, reaches the caller wrapped in a further
   * CloudInvocationException.
   */
  private boolean subscribeEvent() throws CloudInvocationException {
    String endpointUrl = getBaseSSLURL() + getContextURI() + "/";
    ClientResponse response = null;
    try {
      // The generated id is used only to recognise the 409 body that reports this very
      // subscription.
      String subscriptionId = OSCCloudUtils.generateSubscriptionID(endpointUrl);

      if (OSCCloudUtils.hasEventSubscription(m_cloudInvocationContext, endpointUrl)) {
        response =
            OSCCloudUtils.crudSubscription(OSCEventSubscriptionActions.PUT, m_cloudInvocationContext,
                                           endpointUrl, true);
      } else {
        response =
            OSCCloudUtils.crudSubscription(OSCEventSubscriptionActions.POST, m_cloudInvocationContext,
                                           endpointUrl);
        if (response.getStatus() == 409) { // subscription id already exists;
          String error409Msg = response.getEntity(String.class);
          // there is one special case where subscription already exists in the same cluster 
          // just ignore this activation error.
          if (error409Msg.equals("Subscription already exists, id = " + subscriptionId)) {
            m_logger.logInfo("The subscription id = " + subscriptionId +
                               " already exists within the same cluster for endpointUrl=" +
                               endpointUrl);
            return true;
          }
          throw new CloudInvocationException("Error: " + response.getStatus() +
                                             " : Activate event failed : " + error409Msg);
        }
      }
    } catch (Exception iex) {
      throw new CloudInvocationException(iex);
    }
    // Only status 204 counts as success here, for both PUT and POST; any other status, 200
    // included, throws with the response body in the message.
    if (response != null && response.getStatus() == 204) {
      return true;
    }
    throw new CloudInvocationException("Error: " + response.getStatus() +
                                       " : Activate event failed : " +
                                       response.getEntity(String.class));

  }


  /**
   * Starts from the integration WSDL's document base URI and turns any checked failure while
   * building the WSDL text into a CloudInvocationException.
   */
  private String getEndpointWSDL() throws CloudInvocationException {
    Definition endpointWSDL =
      getEndpointWsdlDef(m_cloudEndpointFactory.getCloudInvocationContext(),
                         m_cloudEndpointFactory.getCloudInvocationContext().getIntegrationWSDL().getDocumentBaseURI());
    try {
      return getEndpointWsdl(endpointWSDL);
    } catch (Exception ex) {
      throw new CloudInvocationException(ex);
    }
  }

  /**
   * In event mode a non-blank operationPath operation property becomes the SOAP action and is also
   * stored through setSOAPAction; in all other cases the superclass value is returned.
   */
  @Override
  public String getSOAPAction() {
    if (isEvent) {
      String operationPath =
        (String)m_cloudInvocationContext.getCloudOperationProperties().get("operationPath");
      if (!StringUtils.isBlank(operationPath)) {
        super.setSOAPAction(operationPath);
        return operationPath;
      }
    }
    return super.getSOAPAction();
  }

  /**
   * The endpoint WSDL is built before any subscription is made, so a failure there aborts
   * activation without touching the subscription service.
   */
  public void activation() throws Exception {
    getLogger().logInfo("Base url: " + this.getBaseURL());
    getLogger().logInfo("Base SSL url: " + this.getBaseSSLURL());

    String endpointWSDL = getEndpointWSDL();
    // Logs the full WSDL text produced above, not a URL.
    getLogger().logInfo("Endpoint URL: " + endpointWSDL);

    // subscribeEvent either returns true or throws, so in event mode the binding is set only after
    // the subscription succeeded.
    if (isEvent) {
      if (subscribeEvent()) {
        setSOAPBindingWSDL(endpointWSDL);
      }
    } else {
      setSOAPBindingWSDL(endpointWSDL);
    }

  }

  /**
   * Disables the subscription with PUT and flag false, accepting 200 or 204. When no subscription
   * exists it only logs a warning and returns true; any other status throws with the response
   * body.
   */
  private boolean unSubscribeEvent() throws CloudInvocationException {
    String endpointUrl = getBaseSSLURL() + getContextURI() + "/";
    ClientResponse response = null;
    boolean hasSubscription = OSCCloudUtils.hasEventSubscription(m_cloudInvocationContext, endpointUrl);
    if (hasSubscription) {
      response =
          OSCCloudUtils.crudSubscription(OSCEventSubscriptionActions.PUT, m_cloudInvocationContext,
                                         endpointUrl, false);
      if (response.getStatus() == 204 || response.getStatus() == 200) {
        return true;
      }
    } else {
      m_logger.logWarning("The subscription does not exist for endpoint url :" + endpointUrl);
    }


    if (response != null) {
      throw new CloudInvocationException("Error: " + response.getStatus() +
                                         " : Unsubscribe subscription failed : " +
                                         response.getEntity(String.class));
    } else {
      return true;
    }

  }

  /**
   * The released flag is set before unsubscribing, so onMessage stops processing even when
   * unsubscribing fails; that failure is rethrown unchecked because release declares no checked
   * exception.
   */
  @Override
  public void release() {
    try {
      isReleased = true;
      if (isEvent) {
        unSubscribeEvent();
      }
    } catch (CloudInvocationException ciex) {
      throw new RuntimeException("Failed on deactivation: " + ciex.getMessage(), ciex);
    }

  }

  public void run() {
  }

  /**
   * The request is rewritten in place before being raised. A null reply is returned as null, and a
   * reply with no document or no root element also yields null; otherwise the reply is rewritten
   * and the same message object returned.
   */
  public CloudMessage onMessage(CloudMessage cloudRequestMessage) throws Exception {
    if (isReleased) {
      return null;
    }
    handleRequestMessage(cloudRequestMessage);
    CloudMessage cloudResponseMessage = m_cloudEndpoint.raiseEvent(cloudRequestMessage);
    if (cloudResponseMessage != null) {

      Document faResponseDoc = cloudResponseMessage.getMessagePayloadAsDocument();
      if (faResponseDoc == null) {
        return null;
      }
      Element faResponseElement = faResponseDoc.getDocumentElement();
      if (faResponseElement == null) {
        return null;
      }

      handleResponseMessage(cloudResponseMessage);
    }
    return cloudResponseMessage;
  }

  /**
   * Reverses the request-side namespace mapping: the custExtn namespace goes from its http form
   * back to its path form, then the root and its direct element children move into the
   * outboundMessage types namespace under the root's own prefix.
   */
  private void handleResponseMessage(CloudMessage cloudResponseMessage) throws CloudInvocationException {

    Document messagePayloadAsDocument = cloudResponseMessage.getMessagePayloadAsDocument();
    new XmlNamespaceXlateUtil().addTranslation("http://xmlns.oracle.com/oracle/apps/sales/custExtn/views/common/", "/oracle/apps/sales/custExtn/views/common/").translateNamespaces(messagePayloadAsDocument);
    Element adapterPayload = messagePayloadAsDocument.getDocumentElement();

    String prefix = adapterPayload.getPrefix();
    adapterPayload =
        (Element)messagePayloadAsDocument.renameNode(adapterPayload, "http://xmlns.oracle.com/apps/crmCommon/content/outboundMessage/types/",
                                                     prefix + ":" + adapterPayload.getLocalName());

    NodeList list = adapterPayload.getChildNodes();
    int len = list.getLength();
    // Only direct element children are renamed; grandchildren keep their namespace and text or
    // comment nodes are skipped.
    for (int i = 0; i < len; i++) {
      Node n = list.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        messagePayloadAsDocument.renameNode(n, "http://xmlns.oracle.com/apps/crmCommon/content/outboundMessage/types/",
                                            prefix + ":" + n.getLocalName());
      }
    }
    // Passes false here where handleRequestMessage passes true, selecting the reply direction for
    // the custom object namespace update.
    FAUtil.updateDefaultCustomObjNS(messagePayloadAsDocument, adapterPayload, false);


    cloudResponseMessage.setMessagePayload(adapterPayload);


    // Prints the rewritten document and parses that text with a namespace-aware parser, so the
    // payload becomes the root of a new DOM built from the printed form rather than the renamed
    // nodes.
    try {
      String xml = FAUtil.printXML(cloudResponseMessage.getMessagePayloadAsDocument(), m_logger);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputSource is = new InputSource(new StringReader(xml));
      Document d = builder.parse (is);
      cloudResponseMessage.setMessagePayload(d.getDocumentElement());
    } catch (Exception e) {
      e.printStackTrace();
      throw new CloudInvocationException(e);
    }
  }


  private void handleRequestMessage(CloudMessage cloudRequestMessage) throws CloudInvocationException {

    Document messagePayloadAsDocument = cloudRequestMessage.getMessagePayloadAsDocument();
    if (!isEvent) {
      new XmlNamespaceXlateUtil().addTranslation("/oracle/apps/sales/custExtn/views/common/", "http://xmlns.oracle.com/oracle/apps/sales/custExtn/views/common/").translateNamespaces(messagePayloadAsDocument);

      try {
        FAUtil.printXML(messagePayloadAsDocument, m_logger);
      } catch (Exception e) {
        e.printStackTrace();
        throw new CloudInvocationException(e);
      }
    }

    Element adapterPayload = messagePayloadAsDocument.getDocumentElement();
    String payloadName = adapterPayload.getLocalName();
    String requestWsdlTypesNS =
      m_requestWsdlTargetNS.endsWith("/") ? m_requestWsdlTargetNS + "types" : m_requestWsdlTargetNS +
                                                                             "/types";

    String prefix = adapterPayload.getPrefix();
    adapterPayload =
        (Element)messagePayloadAsDocument.renameNode(adapterPayload, requestWsdlTypesNS,
                                                     prefix + ":" + adapterPayload.getLocalName());


    //convert the payload w/ wrapping element
    if (isEvent && !"onEvent".equals(payloadName)) {

      // special handling for DataObjectResult set as text value
      NodeList resultList = adapterPayload.getElementsByTagName("result");
      // Only the first "result" element anywhere below the root is examined, and only when its
      // attribute named literally "xsi:type" ends with ":DataObjectResult". Its first "Value"
      // element is then renamed to the result's namespace and local name, keeping Value's prefix,
      // and takes the result's place at the end of the root.
      if (resultList.getLength() > 0) {
        XMLElement resultNode = (XMLElement)resultList.item(0);
        if (resultNode != null) {
          Attr resultXsiTypeAttr = resultNode.getAttributeNode("xsi:type");
          if (resultXsiTypeAttr != null) {
            String resultXsiType = resultXsiTypeAttr.getValue();
            if (resultXsiType.endsWith(":DataObjectResult")) {
              NodeList valueNodeList = resultNode.getElementsByTagName("Value");
              if (valueNodeList.getLength() > 0) {
                XMLElement valueNode = (XMLElement)valueNodeList.item(0);
                messagePayloadAsDocument.renameNode(valueNode, resultNode.getNamespaceURI(),
                                                    valueNode.getPrefix() + ":" +
                                                    resultNode.getLocalName());
                // The copied xsi declaration keeps the xsi:type attributes resolvable once the
                // value leaves the result element.
                Attr xsiAttrNode = resultNode.getAttributeNode("xmlns:xsi");
                if (xsiAttrNode != null) {
                  valueNode.setAttributeNodeNS((Attr)xsiAttrNode.cloneNode(true));
                }
                // Declares on the value the namespace bound to its xsi:type prefix in the result's
                // scope, e.g. type "ns2:Foo" looks up "ns2"; a blank lookup adds nothing.
                Attr xsiTypeAttr = valueNode.getAttributeNode("xsi:type");
                if (xsiTypeAttr != null) {
                  String xsiType = xsiTypeAttr.getValue();
                  if (xsiType.contains(":")) {
                    String xsiTypePrefix = xsiType.split(":")[0];
                    String xsiTypeNSUri = resultNode.lookupNamespaceURI(xsiTypePrefix);
                    if (!StringUtils.isBlank(xsiTypeNSUri)) {
                      valueNode.setAttributeNS("http://www.w3.org/2000/xmlns/",
                                               "xmlns:" + xsiTypePrefix, xsiTypeNSUri);
                    }
                  }

                }
                // removeChild requires the result element to be a direct child of the root; the
                // value is appended after the remaining children.
                adapterPayload.removeChild(resultNode);
                adapterPayload.appendChild(valueNode);
              }
            }
          }
        }
      }
      // Wraps the payload in an onEvent element in the types namespace whose prefix is the root's
      // prefix with "1" appended, e.g. "ns0" becomes "ns01"; the wrapper replaces the root as the
      // document element and becomes the message payload.
      Element onEventElem =
        messagePayloadAsDocument.createElementNS(requestWsdlTypesNS, prefix + "1" + ":" + "onEvent");
      Node docNode = adapterPayload.getParentNode();
      docNode.removeChild(adapterPayload);
      onEventElem.appendChild(adapterPayload);
      docNode.appendChild(onEventElem);
      cloudRequestMessage.setMessagePayload(onEventElem);
    }
    // Non-event requests get the same child renaming, custom object namespace update and
    // print-and-reparse step as replies, but in the types namespace derived above; event payloads
    // are not re-parsed.
    if (!isEvent) {
      NodeList list = adapterPayload.getChildNodes();
      int len = list.getLength();
      for (int i = 0; i < len; i++) {
        Node n = list.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          messagePayloadAsDocument.renameNode(n, requestWsdlTypesNS,
                                              prefix + ":" + n.getLocalName());
        }
      }
      FAUtil.updateDefaultCustomObjNS(messagePayloadAsDocument, adapterPayload, true);

      cloudRequestMessage.setMessagePayload(adapterPayload);

      try {
        String xml = FAUtil.printXML(cloudRequestMessage.getMessagePayloadAsDocument(), m_logger);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        Document d = builder.parse (is);
        cloudRequestMessage.setMessagePayload(d.getDocumentElement());
      } catch (Exception e) {
        e.printStackTrace();
        throw new CloudInvocationException(e);
      }
    }

  }
    /*
     * Test method
     */
  public void testHandleRequest(CloudMessage request) throws Exception {
    // Runs the request rewrite directly, without the released check or the endpoint call that
    // onMessage adds.
    handleRequestMessage(request);

  }
    /*
     * Test method 
     */
  public void testHandleResponse(CloudMessage response) throws Exception {
    handleResponseMessage(response);
  }
    
    /**
     * Set only by the constructor; selects subscription handling, WSDL location, SOAP action and
     * payload rewriting.
     */
    private boolean isEvent = false;

    /**
     * Created once in the constructor; each accepted request is raised through it.
     */
    private CloudEndpoint m_cloudEndpoint;

    private CloudAdapterLoggingService m_logger;

    private CloudEndpointFactory m_cloudEndpointFactory;

    /**
     * Set by release and checked at the start of onMessage.
     */
    private boolean isReleased = false;

    private CloudInvocationContext m_cloudInvocationContext;


    /**
     * Target namespace of the integration WSDL, used to build the request types namespace.
     */
    private String m_requestWsdlTargetNS;
}

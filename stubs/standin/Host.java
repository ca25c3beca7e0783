package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.fa.FACloudConnector;
import oracle.cloud.connector.fa.FAConnectionFactory;
import oracle.cloud.connector.impl.AbstractCloudApplicationConnection;
import oracle.cloud.connector.impl.CloudAdapterUtil;
import oracle.cloud.connector.impl.soap.BaseSOAPMessageReceiver;
import oracle.tip.tools.ide.adapters.fa.util.FAUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Example that plays the integration server (the host), which can't be had here: it creates the
 * connector's classes as the host does and runs them on the user's input.
 */
public class Host {
    private static final String USAGE =
        "usage: Host describe | Host invoke PROPS PAYLOAD | Host listen PROPS PAYLOAD...";

    public static void main(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "";
        if (command.equals("describe") && args.length == 1) {
            describe();
        } else if (command.equals("invoke") && args.length == 3) {
            invoke(load(args[1]), args[2]);
        } else if (command.equals("listen") && args.length > 2) {
            listen(load(args[1]), args);
        } else {
            System.err.println(USAGE);
            System.exit(2);
        }
    }

    private static void describe() {
        FACloudConnector connector = new FACloudConnector();
        System.out.println("name: " + connector.getCloudConnectorName());
        System.out.println("description: " + connector.getCloudConnectorDescription());
        System.out.println("version: " + connector.getCloudConnectorVersion());
        System.out.println("vendor: " + connector.getCloudConnectorVendor());
        System.out.println("backend name: " + connector.getCloudConnectorBackendName());
        System.out.println("backend versions: " + connector.getCloudConnectorBackendVersions());
        System.out.println("backend vendor: " + connector.getCloudConnectorBackendVendor());
    }

    private static void invoke(Properties props, String payload) throws Exception {
        AbstractCloudApplicationConnection connection =
            (AbstractCloudApplicationConnection)new FAConnectionFactory(props).getApplicationConnection();
        System.out.println("endpoint type: " + connection.getEndpointType(null) + ", session manager: " +
                           connection.getSessionManager() + ", valid: " + connection.isValid());
        CloudInvocationContext context = context(props);
        CloudMessage message = message(new InputSource(payload));
        connection.handleRequest(context, message);
        String request = FAUtil.printXML(message.getMessagePayloadAsDocument(), null);
        System.out.println("request sent:\n" + request);

        HttpURLConnection http =
            (HttpURLConnection)new URL(props.getProperty("serviceEndpointURL")).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        InputStream in = status == 200 ? http.getInputStream() : http.getErrorStream();
        CloudMessage answer = message(new InputSource(in));
        if (status == 200) {
            connection.handleResponse(context, answer);
        } else {
            connection.handleError(context, answer);
        }
        System.out.println("answer " + status + " to the integration:\n" +
                           FAUtil.printXML(answer.getMessagePayloadAsDocument(), null));
        connection.close();
        System.out.println("closed, valid: " + connection.isValid());
    }

    private static void listen(Properties props, String[] args) throws Exception {
        CloudEndpointFactory endpointFactory = new CloudEndpointFactory(context(props), message -> {
            Document request = message.getMessagePayloadAsDocument();
            System.out.println("integration got:\n" + FAUtil.printXML(request, null));
            return new CloudMessage(((Document)request.cloneNode(true)).getDocumentElement());
        });
        FACloudConnector connector = new FACloudConnector();
        BaseSOAPMessageReceiver receiver =
            (BaseSOAPMessageReceiver)connector.eventListenerActivation(new FAConnectionFactory(props),
                                                                       endpointFactory);
        receiver.setBaseURL(props.getProperty("baseURL"));
        receiver.setBaseSSLURL(props.getProperty("baseSSLURL"));
        receiver.setContextURI(props.getProperty("contextURI"));
        receiver.activation();
        System.out.println("binding WSDL:\n" + receiver.getSOAPBindingWSDL());
        System.out.println("SOAP action: " + receiver.getSOAPAction());
        for (int i = 2; i < args.length; i++) {
            CloudMessage reply = receiver.onMessage(message(new InputSource(args[i])));
            System.out.println("reply:\n" +
                               (reply == null ? null : FAUtil.printXML(reply.getMessagePayloadAsDocument(), null)));
        }
        connector.eventListenerDeactivation(receiver);
        System.out.println("deactivated; reply to " + args[2] + ": " +
                           receiver.onMessage(message(new InputSource(args[2]))));
    }

    private static Properties load(String file) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    private static CloudMessage message(InputSource source) throws Exception {
        return new CloudMessage(XMLDocument.parse(source).getDocumentElement());
    }

    private static CloudInvocationContext context(Properties props) throws Exception {
        return new CloudInvocationContext(props,
                                          CloudAdapterUtil.parseDefinition(props.getProperty("integrationWSDL"), null));
    }
}

/*
 * Serves two contexts on localhost, with state in two maps keyed by subscription id. On
 * subscriptions, POST reads id, endpointUrl and enabled from JSON, answering 409 if the id or URL
 * is held, else 204; other methods take the id from the last path segment: unknown gives 404, PUT
 * sets enabled with 204, anything else returns the stored JSON with 200. The service wraps the
 * content of each child element having element descendants in a result under the request name plus
 * Response, a 500 fault when none, 400 on exceptions.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.tip.tools.ide.adapters.fa.util.FAUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the FA server, which can't be had here: its event subscription resource
 * (/subscriptions) and a web service (/service) that answers each request with the objects it was
 * sent. Serves HTTP on localhost, its state in memory.
 */
public class FAServer {
    /**
     * Usage: FAServer PORT. Serves until stopped.
     */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("FA server stand-in on http://localhost:" + args[0]);
    }

    /**
     * Starts the server on the port (0 for a free one).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        FAServer faServer = new FAServer();
        server.createContext("/subscriptions", faServer::subscriptions);
        server.createContext("/service", faServer::service);
        server.start();
        return server;
    }

    private final Map<String, String> m_endpointUrls = new HashMap<String, String>();
    private final Map<String, Boolean> m_enabled = new HashMap<String, Boolean>();

    private void subscriptions(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        String method = exchange.getRequestMethod();
        if ("POST".equals(method)) {
            id = field(body, "id");
            String endpointUrl = field(body, "endpointUrl");
            for (Map.Entry<String, String> held : m_endpointUrls.entrySet()) {
                if (held.getKey().equals(id) || held.getValue().equals(endpointUrl)) {
                    send(exchange, 409, "Subscription already exists, id = " + held.getKey());
                    return;
                }
            }
            m_endpointUrls.put(id, endpointUrl);
            m_enabled.put(id, Boolean.valueOf(field(body, "enabled")));
            send(exchange, 204, null);
        } else if (!m_endpointUrls.containsKey(id)) {
            send(exchange, 404, "No subscription, id = " + id);
        } else if ("PUT".equals(method)) {
            m_enabled.put(id, Boolean.valueOf(field(body, "enabled")));
            send(exchange, 204, null);
        } else {
            send(exchange, 200, "{\"id\":\"" + id + "\",\"endpointUrl\":\"" + m_endpointUrls.get(id) +
                                "\",\"enabled\":" + m_enabled.get(id) + "}");
        }
    }

    /**
     * Answers opResponse holding a result per object (a child with element children) of the
     * request, or a 500 fault when it holds none.
     */
    private void service(HttpExchange exchange) throws IOException {
        try {
            Element request =
                XMLDocument.parse(new InputSource(exchange.getRequestBody())).getDocumentElement();
            String ns = request.getNamespaceURI();
            String prefix = request.getPrefix() == null ? "" : request.getPrefix() + ":";
            Document answer = new XMLDocument();
            Element response = answer.createElementNS(ns, prefix + request.getLocalName() + "Response");
            answer.appendChild(response);
            for (Node object = request.getFirstChild(); object != null; object = object.getNextSibling()) {
                if (object instanceof Element && ((Element)object).getElementsByTagName("*").getLength() > 0) {
                    Element result = answer.createElementNS(ns, prefix + "result");
                    for (Node n = object.getFirstChild(); n != null; n = n.getNextSibling()) {
                        result.appendChild(answer.importNode(n, true));
                    }
                    response.appendChild(result);
                }
            }
            int status = 200;
            if (!response.hasChildNodes()) {
                status = 500;
                answer.removeChild(response);
                Element fault = answer.createElementNS(ns, prefix + "fault");
                fault.setTextContent(request.getLocalName() + " holds no object");
                answer.appendChild(fault);
            }
            send(exchange, status, FAUtil.printXML(answer, null));
        } catch (Exception e) {
            send(exchange, 400, e.toString());
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

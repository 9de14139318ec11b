/*
 * Stand-in for the SOAP "RegistratorService" web service that receives exams from the app
 * (com.renrinia.webservice.Registrator: sendMessage, getMessage, deleteMessage). No package
 * serves that service; this is a small working replacement for local runs and tests only.
 *
 * Run:  java stubs/soap/SoapServer.java <port> <keystore> [storepass] [attachment-dir]
 *   keystore: the PKCS12 server key the build makes (target/tls/server.p12, certificate for
 *   localhost and 127.0.0.1); storepass defaults to "changeit". The app's JVM trusts it through
 *   -Djavax.net.ssl.trustStore=target/tls/trust.p12.
 *   attachment-dir: when given, each received BinaryData is written there under its Name.
 * Serves https://127.0.0.1:<port>/<any path>/RegistratorService, prints "ready <port>", then one
 * line per call: its name and the result code it answered.
 *
 * It keeps every exam it receives. For each one it makes its replies at once: a delivery
 * ("Delivered") when the exam asks for Delivery and an interpretation when it asks for
 * Interpretation, each a separate message with its own MessageID, addressed to the sender's
 * login. getMessage returns the replies held for the calling login (of the requested types, at
 * most Count); deleteMessage removes the given MessageIDs. Element names are matched without
 * namespace prefixes. Any login and password are accepted.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses each POST body with namespaces on, takes the first element under Body, and picks one of
 * three handlers by that element's local name while holding the instance lock, because all
 * requests share replies and nextMessageId. A handler returns the response fragment, or null,
 * which becomes a 400; any exception becomes a 500. sendMessage checks the exam and appends Reply
 * records in arrival order, getMessage filters them by login and type, and deleteMessage removes
 * them by ID, answering code 7 when none matched.
 */
public class SoapServer {
    static final String NS = "http://webservice.renrinia.com/";
    static final String INTERPRETATION_TEXT = "Sinus rhythm. Normal ECG.";
    static final String[] PATIENT_FIELDS = {"Code", "LastName", "FirstName", "MiddleName", "Sex", "BirthDate"};

    /** One reply held for a sender login. */
    static class Reply {
        int messageId;
        String login;
        String type; // txt/delivery or txt/interpretation
        String sourceId;
        String datetime;
        String patientXml;
    }

    final List<Reply> replies = new ArrayList<>();
    final Path attachmentDir;
    int nextMessageId = 1;

    SoapServer(Path attachmentDir) {
        this.attachmentDir = attachmentDir;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String pass = args.length > 2 ? args[2] : "changeit";
        Path dir = args.length > 3 ? Paths.get(args[3]) : null;
        start(port, args[1], pass, dir);
        System.out.println("ready " + port);
        System.out.flush();
    }

    public static HttpsServer start(int port, String keystore, String pass, Path dir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        SoapServer soap = new SoapServer(dir);
        server.createContext("/", soap::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange ex) {
        try {
            byte[] request = ex.getRequestBody().readAllBytes();
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("RegistratorService")) {
                send(ex, 404, "not found");
                return;
            }
            Element call = child(child(parse(request).getDocumentElement(), "Body"), null);
            String answer;
            synchronized (this) {
                if (call == null)
                    answer = null;
                else if ("sendMessage".equals(call.getLocalName()))
                    answer = sendMessage(call);
                else if ("getMessage".equals(call.getLocalName()))
                    answer = getMessage(call);
                else if ("deleteMessage".equals(call.getLocalName()))
                    answer = deleteMessage(call);
                else
                    answer = null;
            }
            if (answer == null) {
                send(ex, 400, "bad request");
                return;
            }
            System.out.println(call.getLocalName() + " " + answer.replaceAll("(?s).*?<Code>(-?\\d+)</Code>.*", "$1"));
            System.out.flush();
            String env = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + answer + "</S:Body></S:Envelope>";
            send(ex, 200, env);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "error");
            } catch (Exception ignored) {
            }
        }
    }

    String sendMessage(Element call) throws Exception {
        Element exam = child(call, "Examine");
        String login = exam == null ? null : text(child(child(exam, "Sender"), "Login"));
        String sourceId = exam == null ? null : text(child(exam, "SourceID"));
        Element patient = exam == null ? null : child(exam, "PatientInfo");
        if (login == null || sourceId == null || patient == null || text(child(patient, "Code")) == null)
            return result("sendMessageResponse", "SendMessage", 1, "Bad parameters", "");
        // every attachment must be named and carry base64 data
        boolean hasData = false;
        for (Node n = exam.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "BinaryData".equals(n.getLocalName())) {
                String name = text(child((Element) n, "Name"));
                String data = text(child((Element) n, "Data"));
                if (name == null || data == null)
                    return result("sendMessageResponse", "SendMessage", 1, "Bad parameters", "");
                byte[] bytes = Base64.getMimeDecoder().decode(data);
                if (attachmentDir != null)
                    Files.write(attachmentDir.resolve(Paths.get(name).getFileName()), bytes);
                hasData = true;
            }
        }
        if (!hasData)
            return result("sendMessageResponse", "SendMessage", 1, "Bad parameters", "");

        StringBuilder p = new StringBuilder("<PatientInfo>");
        for (String f : PATIENT_FIELDS) {
            String v = text(child(patient, f));
            if (v != null || f.equals("Code"))
                p.append('<').append(f).append('>').append(esc(v == null ? "" : v)).append("</").append(f).append('>');
        }
        p.append("</PatientInfo>");
        String datetime = text(child(exam, "Datetime"));
        if (child(exam, "Delivery") != null)
            hold(login, "txt/delivery", sourceId, datetime, p.toString());
        if (child(exam, "Interpretation") != null)
            hold(login, "txt/interpretation", sourceId, datetime, p.toString());
        return result("sendMessageResponse", "SendMessage", 0, "OK", "");
    }

    void hold(String login, String type, String sourceId, String datetime, String patientXml) {
        Reply r = new Reply();
        r.messageId = nextMessageId++;
        r.login = login;
        r.type = type;
        r.sourceId = sourceId;
        r.datetime = datetime;
        r.patientXml = patientXml;
        replies.add(r);
    }

    String getMessage(Element call) {
        String login = text(child(child(call, "Sender"), "Login"));
        List<String> types = new ArrayList<>();
        Element info = child(call, "MessageInfo");
        for (Node n = info == null ? null : info.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "Type".equals(n.getLocalName()))
                types.add(n.getTextContent().trim());
        String countText = text(child(call, "Count"));
        int count = countText == null ? Integer.MAX_VALUE : Integer.parseInt(countText);
        StringBuilder msgs = new StringBuilder();
        int n = 0;
        for (Reply r : replies) {
            if (n >= count)
                break;
            if (!r.login.equals(login) || (!types.isEmpty() && !types.contains(r.type)))
                continue;
            String value = r.type.equals("txt/delivery") ? "Delivered" : INTERPRETATION_TEXT;
            String element = r.type.equals("txt/delivery") ? "Delivery" : "Interpretation";
            msgs.append("<Message><SourceID>").append(esc(r.sourceId)).append("</SourceID>");
            if (r.datetime != null)
                msgs.append("<Datetime>").append(esc(r.datetime)).append("</Datetime>");
            msgs.append('<').append(element).append("><Value>").append(esc(value))
                    .append("</Value><State>Has_Value</State></").append(element).append('>');
            msgs.append("<MessageID>").append(r.messageId).append("</MessageID>");
            msgs.append(r.patientXml).append("</Message>");
            n++;
        }
        return result("getMessageResponse", "Messages", 0, "OK", msgs.toString());
    }

    String deleteMessage(Element call) {
        List<Integer> ids = new ArrayList<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "MessageID".equals(n.getLocalName()))
                ids.add(Integer.parseInt(n.getTextContent().trim()));
        int removed = 0;
        for (Iterator<Reply> it = replies.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().messageId)) {
                it.remove();
                removed++;
            }
        }
        int code = removed == 0 ? 7 : 0;
        return result("deleteMessageResponse", "DeleteMessage", code, code == 0 ? "OK" : "Message with such ID was not found",
                "<Count>" + removed + "</Count>");
    }

    static String result(String response, String element, int code, String description, String extra) {
        return "<ns2:" + response + " xmlns:ns2=\"" + NS + "\"><" + element + "><Code>" + code + "</Code><Description>"
                + esc(description) + "</Description>" + extra + "</" + element + "></ns2:" + response + ">";
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** First child element with the given local name (any when name is null). */
    static Element child(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || name.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int status, String body) throws Exception {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}

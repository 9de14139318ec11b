/*
 * STAND-IN for the registration server of the app's send service: the address in the setting
 * pref_program_reg_url (ProgramSettings.getProgramRegURL(), also used for getAudioDeviceRegURL();
 * the app forces https). That server cannot be had here. It answers the three form POSTs the app
 * makes there, each with HTTP 200 and <html><body>TEXT</body></html> (HTTPUtils.getBodyText):
 *  - sign-in (Settings: server registration and unregistration, FragmentSettingsActivity): answers
 *    from the request. The serial (hintserial, else serial) comes back as the device serial, with
 *    account parameters for the chosen protocol pointing at this machine's stand-ins: mail
 *    127.0.0.1 (SMTP and POP3 ports), the SOAP service https://127.0.0.1:<soap port>/, the LAN share
 *    smb://127.0.0.1:<smb port>/ecg/. An empty password gets the error key "bad-login" (one of the
 *    app's http_error_strings_keys).
 *  - push token (FCM_MODE=1, fcm/FCMTokenUpdater): keeps the token it received (getToken()).
 *  - device registration (audiodeviceid, device/DeviceRegister): a licence check, so it is ALWAYS
 *    refused (audio-device-registration-result 0, error-status "device-not-found").
 *
 * Run:  java stubs/server/ru/jalberen/server/RegistrationServer.java <port> <keystore> <smtp port> <pop3 port> <soap port> <smb port>
 *   keystore: the build's target/tls/server.p12 (password changeit), which the app's JVM trusts.
 * Serves https://127.0.0.1:<port>/<any path>, prints "ready <port>" and one line per request.
 */
package ru.jalberen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RegistrationServer {
    private final HttpsServer server;
    private final int smtpPort, pop3Port, soapPort, smbPort;
    private volatile String token;

    public RegistrationServer(int port, String keystore, String storePass, int smtpPort, int pop3Port, int soapPort,
                              int smbPort) throws Exception {
        this.smtpPort = smtpPort;
        this.pop3Port = pop3Port;
        this.soapPort = soapPort;
        this.smbPort = smbPort;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, storePass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storePass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        RegistrationServer s = new RegistrationServer(Integer.parseInt(args[0]), args[1], "changeit",
                Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]));
        System.out.println("ready " + s.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last push token posted, null before any. */
    public String getToken() {
        return token;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String reply;
        if ("1".equals(form.get("FCM_MODE"))) {
            token = form.getOrDefault("cloudmessageinstanceid", "");
            System.out.println("token " + token);
            reply = "{\"mail-parameters\":{\"cloud-message-instance-id\":" + q(token)
                    + ",\"package-id\":" + q(form.get("packageid")) + "}}";
        } else if (form.containsKey("audiodeviceid")) {
            System.out.println("device registration refused " + form.get("audiodeviceid"));
            reply = "{\"device-parameters\":{\"audio-device-registration-result\":\"0\",\"error-status\":\"device-not-found\"}}";
        } else if (form.getOrDefault("regpassword", "").isEmpty()) {
            System.out.println("sign-in refused " + form.get("regserver"));
            reply = "bad-login";
        } else {
            reply = signIn(form);
        }
        byte[] body = ("<html><body>" + reply + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Account parameters for the protocol asked for, with the request's serial and login. */
    private String signIn(Map<String, String> form) {
        String serial = form.getOrDefault("hintserial", form.getOrDefault("serial", ""));
        String login = form.get("regserver");
        String password = form.get("regpassword");
        System.out.println((form.containsKey("unreg") ? "unregistered " : "registered ") + serial + " for " + login);
        String status = ",\"update-status\":\"0\",\"error-status\":\"\"";
        if (form.containsKey("protocolTypeHttp"))
            return "{\"http-parameters\":{\"sender\":" + q(serial) + ",\"sender-password\":" + q(password)
                    + ",\"receiver\":" + q(login) + ",\"server-host\":\"127.0.0.1\",\"server-port\":\"" + soapPort
                    + "\",\"server-protocol\":\"https\"" + status + "}}";
        if (form.containsKey("protocolTypeLan"))
            return "{\"lan-parameters\":{\"sender\":" + q(serial) + ",\"server-host\":\"smb://127.0.0.1:" + smbPort
                    + "/ecg\"" + status + "}}";
        String user = q(serial + "@localhost");
        return "{\"mail-parameters\":{\"outgoing-user\":" + user + ",\"client-mail\":" + user
                + ",\"server-mail\":\"server@localhost\",\"outgoing-host\":\"127.0.0.1\",\"outgoing-port\":\"" + smtpPort
                + "\",\"incoming-user\":" + user + ",\"incoming-password\":" + q(password)
                + ",\"incoming-host\":\"127.0.0.1\",\"incoming-port\":\"" + pop3Port + "\",\"incoming-imap\":\"0\""
                + ",\"cloud-message-instance-id\":" + q(form.getOrDefault("cloudmessageinstanceid", ""))
                + ",\"subject\":\"ECG\"" + status + "}}";
    }

    private static String q(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }
}

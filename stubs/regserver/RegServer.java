/*
 * STAND-IN for the device registration server (DeviceRegister posts the two 4-character codes to
 * ProgramSettings.getAudioDeviceRegURL()). That server is a licence check and cannot be had, so
 * this stand-in ALWAYS REFUSES: every request gets the reply the app parses as "not registered"
 * (audio-device-registration-result 0, with an error-status text).
 *
 * Run:  java stubs/regserver/RegServer.java <port> <keystore> [storepass]
 *   keystore: the build's PKCS12 key store for 127.0.0.1, target/tls/server.p12 (src/build/prepare.sh),
 *   which the app's JVM trusts through target/tls/trust.p12. The app forces https.
 * Serves https://127.0.0.1:<port>/<any path> and prints "ready <port>".
 */

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RegServer {
    static final String REFUSAL = "<html><body>{\"device-parameters\":{\"audio-device-registration-result\":\"0\","
            + "\"error-status\":\"Device is not registered\"}}</body></html>";

    public static void main(String[] args) throws Exception {
        char[] pass = (args.length > 2 ? args[2] : "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("ready " + server.getAddress().getPort());
    }
}

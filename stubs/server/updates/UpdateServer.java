/*
 * Stand-in for the app's update server (updates.example), which can't be had here. It serves over
 * HTTPS on loopback the files of one folder (stubs/updates: release.txt and the update-N.zip files)
 * under the path that the app asks for, and answers 404 for what the folder lacks. Its certificate,
 * made for updates.example, and key are in server.p12 beside this file. proxy() points the JVM's
 * https.proxyHost and https.proxyPort at a small tunnel in front of it, which answers the client's
 * CONNECT as a proxy does, and has HTTPS trust that certificate.
 */
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer implements HttpHandler {

    private static final String PATH = "/wp-content/uploads/wp-download/";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private final File folder;
    private final HttpsServer server;
    private final ServerSocket tunnel;
    private final SSLContext ssl = SSLContext.getInstance("TLS");
    private final SSLSocketFactory systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public UpdateServer(File folder) throws Exception {
        this.folder = folder;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/updates/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, this);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    /** Points the JVM's HTTPS at this server, through its tunnel as the proxy for every host. */
    public void proxy() {
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        tunnel.close();
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = new File(folder, name);
        if (name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            }
        } catch (IOException closed) {
            // stop() has closed the tunnel
        }
    }

    /** Reads the client's CONNECT request up to its empty line, answers it, then joins the two. */
    private void connect(Socket client) {
        try (Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort()); Socket source = client) {
            InputStream in = source.getInputStream();
            for (int ends = 0, read; ends < 4; ends = read == "\r\n".charAt(ends % 2) ? ends + 1 : 0)
                if ((read = in.read()) < 0) return;
            source.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread answers = new Thread(() -> copy(target, source));
            answers.start();
            copy(source, target);
            answers.join();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
            // one side has gone
        }
    }
}

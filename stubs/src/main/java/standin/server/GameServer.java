/*
 * Stand-in for the game's servers (the gateway the SDK talks to, which is not on this machine):
 * one small server on loopback with an HTTPS listener, a second HTTPS listener for the DCDN route
 * and the TCP gateway (TcpGateway). Every request, whichever way it came, is answered by the
 * handler registered for its service path (and http path), plainly from what it carries:
 * "healthcheck" answers success, "region_router" answers this server's one region and its
 * listeners, "echo" sends the request back; a path with no handler gets Gw-Code 404. Later parts
 * add their handlers with handle(). HTTPS uses the self-signed certificate in gateway.p12 (for
 * 127.0.0.1); trustInThisJvm() makes the run trust it through javax.net.ssl.trustStore.
 * Started by the launcher and by tests.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    private static final String KEY_STORE = "/standin/server/gateway.p12";
    private static final char[] PASSWORD = "standin".toCharArray();

    /** Answers one request; null means no answer at all (the client's read timeout decides). */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public final String protocol;
        public final String servicePath;
        public final String httpPath;
        /** Header names compare without case. */
        public final Map<String, String> headers;
        public final String body;

        public Request(String protocol, String servicePath, String httpPath, Map<String, String> headers, String body) {
            this.protocol = protocol;
            this.servicePath = servicePath;
            this.httpPath = httpPath;
            this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            this.headers.putAll(headers);
            this.body = body;
        }
    }

    public static class Reply {
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public String body = "";

        public static Reply ok(String body) {
            Reply reply = new Reply();
            reply.headers.put("Gw-Code", "1");
            reply.body = body;
            return reply;
        }

        public static Reply fail(String gwCode, String info) {
            Reply reply = new Reply();
            reply.headers.put("Gw-Code", gwCode);
            reply.headers.put("Gw-Info", info);
            return reply;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public String regionName = "default";
    private HttpsServer https;
    private HttpsServer dcdn;
    private TcpGateway tcp;

    public GameServer() {
        handle("healthcheck", null, request -> Reply.ok(""));
        handle("region_router", null, this::routeTable);
        handle("echo", null, request -> Reply.ok(new JSONObject()
                .put("code", 1)
                .put("protocol", request.protocol)
                .put("service_path", request.servicePath)
                .put("http_path", request.httpPath)
                .put("request", request.body).toString()));
    }

    /**
     * Opens the listeners on loopback: a port of 0 takes any free port, -1 leaves that listener
     * closed (its connections are refused).
     */
    public static GameServer start(int httpsPort, int dcdnPort, int tcpPort) throws Exception {
        GameServer server = new GameServer();
        server.https = server.openHttps(httpsPort, "HTTPS");
        server.dcdn = server.openHttps(dcdnPort, "DCDN");
        if (tcpPort >= 0) {
            server.tcp = new TcpGateway(server, tcpPort);
        }
        System.out.println("stand-in game server: https " + server.httpsPort() + ", dcdn " + server.dcdnPort() + ", tcp " + server.tcpPort());
        return server;
    }

    /** Registers the handler of a service path; a null http path stands for every path of it. */
    public void handle(String servicePath, String httpPath, Handler handler) {
        handlers.put(httpPath == null ? servicePath : servicePath + "/" + httpPath, handler);
    }

    public Reply answer(Request request) {
        Handler handler = handlers.get(request.servicePath + "/" + request.httpPath);
        if (handler == null) {
            handler = handlers.get(request.servicePath);
        }
        if (handler == null) {
            return Reply.fail("404", "no handler for " + request.servicePath + "/" + request.httpPath);
        }
        try {
            return handler.handle(request);
        } catch (Exception e) {
            return Reply.fail("500", "handler failed: " + e);
        }
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public int dcdnPort() {
        return dcdn == null ? -1 : dcdn.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp == null ? -1 : tcp.port();
    }

    public TcpGateway tcp() {
        return tcp;
    }

    public void stop() {
        if (https != null) https.stop(0);
        if (dcdn != null) dcdn.stop(0);
        if (tcp != null) tcp.stop();
    }

    /** The router's answer: this server's region with the listeners that are open. */
    private Reply routeTable(Request request) throws Exception {
        if (request.body.isEmpty() || new JSONObject(request.body).optString("app_key").isEmpty()) {
            return Reply.ok(new JSONObject().put("code", 0).put("info", "app_key missing").toString());
        }
        JSONArray sources = new JSONArray();
        int[] listeners = {httpsPort(), dcdnPort(), tcpPort()};
        String[] protocols = {"HTTPS", "DCDN", "DCRPC"};
        for (int i = 0; i < protocols.length; i++) {
            if (listeners[i] > 0) {
                sources.put(new JSONObject().put("Protocol", protocols[i])
                        .put("Host", new JSONArray().put("127.0.0.1")).put("Port", String.valueOf(listeners[i])));
            }
        }
        JSONObject region = new JSONObject().put("Region", regionName).put("LogicalRegionId", 1).put("Sources", sources);
        JSONObject data = new JSONObject().put("routeItemDataList", new JSONArray().put(region))
                .put("region", regionName).put("guide", "1");
        return Reply.ok(new JSONObject().put("code", 1).put("info", "success").put("data", data).toString());
    }

    private HttpsServer openHttps(int port, String protocol) throws Exception {
        if (port < 0) {
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = GameServer.class.getResourceAsStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-" + protocol);
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> serveHttp(exchange, protocol));
        server.start();
        return server;
    }

    /**
     * POST /<servicePath>/<httpPath>; with an Api-Gateway-Path header (Traefik form) the whole
     * path is the http path and the header names the service. HEAD answers the health check.
     */
    private void serveHttp(HttpExchange exchange, String protocol) throws IOException {
        try {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String servicePath = headers.get("Api-Gateway-Path");
            String httpPath = path;
            if (servicePath == null) {
                int slash = path.indexOf('/');
                servicePath = slash < 0 ? path : path.substring(0, slash);
                httpPath = slash < 0 ? "" : path.substring(slash + 1);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            Reply reply = answer(new Request(protocol, servicePath, httpPath, headers, body.toString(StandardCharsets.UTF_8.name())));
            if (reply == null) {
                return;
            }
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, head || out.length == 0 ? -1 : out.length);
            if (!head && out.length > 0) {
                exchange.getResponseBody().write(out);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Makes this JVM trust the server's certificate: writes it to a trust store file and names
     * that file in javax.net.ssl.trustStore (which then replaces the JDK's own list). Returns the
     * file's path.
     */
    public static String trustInThisJvm() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = GameServer.class.getResourceAsStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in-game-server", keyStore.getCertificate("gateway"));
        File file = File.createTempFile("stand-in-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        return file.getAbsolutePath();
    }
}

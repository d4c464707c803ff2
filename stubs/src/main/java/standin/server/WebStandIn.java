/*
 * Stand-in for web servers the app reaches by plain URL, not through the gateway (they are not on
 * this machine): the public web translator (GET /translate_a/single?sl=&tl=&q=, answered by
 * Translation) and the hosts of remote splash media (GET /media/<name>, the files under
 * resources standin/server/media/; any other name is 404). One plain HTTP listener on loopback.
 * pointTranslatorHere() sets the app's translator address setting (property angry.translate.url).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WebStandIn {
    private final HttpServer server;

    private WebStandIn(HttpServer server) {
        this.server = server;
    }

    /** A port of 0 takes any free port. */
    public static WebStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate_a/single", WebStandIn::translate);
        server.createContext("/media/", WebStandIn::media);
        server.start();
        System.out.println("stand-in web server: http " + server.getAddress().getPort());
        return new WebStandIn(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String mediaUrl() {
        return baseUrl() + "media/";
    }

    public void pointTranslatorHere() {
        System.setProperty("angry.translate.url", baseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        String reply;
        try {
            reply = Translation.webReply(query.getOrDefault("q", ""), query.get("sl"), query.get("tl"));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, reply == null ? null : reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        byte[] bytes = null;
        if (!name.contains("/") && !name.isEmpty()) {
            try (InputStream in = WebStandIn.class.getResourceAsStream("/standin/server/media/" + name)) {
                bytes = in == null ? null : in.readAllBytes();
            }
        }
        send(exchange, bytes);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        try {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }
}

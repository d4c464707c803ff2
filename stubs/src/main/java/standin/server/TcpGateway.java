/*
 * Part of the stand-in game server: stands in for the game's TCP gateway ("DCRPC"), which is not
 * on this machine. Frames and messages as GatewayWire reads them. A client's first message (id 1,
 * not chacha20) carries its public key in Gw-Cpub; the gateway answers id 1 with Gw-Code 1 and its
 * own key in Gw-Spub, and from then on both sides seal bodies with DcSecEngine (the same stand-in
 * the client's DcSecurity shadow uses). Each request is answered with the same id by GameServer's
 * handlers, the reply sealed the way the request was; a one-way request gets no answer. After the
 * handshake the gateway sends a heartbeat every heartbeatMillis, and push() sends one-way messages
 * to every connected client. Bodies sealed with chacha20, or compressed, can't be read here: they
 * are answered with Gw-Code 400.
 */
package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.shadow.DcSecEngine;

public class TcpGateway {
    /** Kept under the client's 10 s heartbeat wait. */
    public volatile long heartbeatMillis = 5000;

    private final GameServer server;
    private final ServerSocket serverSocket;
    private final Set<Conn> connections = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stand-in-tcp-heartbeat"));

    private static class Conn {
        final Socket socket;
        final OutputStream out;
        volatile DcSecEngine engine;
        ScheduledFuture<?> heartbeat;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(GatewayWire.Msg message) throws IOException {
            GatewayWire.writeFrame(out, GatewayWire.encode(message));
        }
    }

    TcpGateway(GameServer server, int port) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop, "stand-in-tcp-accept").start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Sends a one-way message to every client past the handshake; returns how many got it. */
    public int push(String servicePath, String httpPath, String body) {
        int sent = 0;
        for (Conn conn : connections) {
            if (conn.engine == null) {
                continue;
            }
            GatewayWire.Msg message = new GatewayWire.Msg();
            message.type = GatewayWire.RESP;
            message.oneway = true;
            message.servicePath = servicePath;
            message.metadata.put("Http-Path", httpPath);
            message.encryption = GatewayWire.ENCRYPTION;
            try {
                message.body = seal(conn, body.getBytes(StandardCharsets.UTF_8));
                conn.send(message);
                sent++;
            } catch (Exception e) {
                close(conn);
            }
        }
        return sent;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn conn : connections) {
            close(conn);
        }
        timer.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                daemon(() -> serve(socket), "stand-in-tcp-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Conn conn = null;
        try {
            conn = new Conn(socket);
            connections.add(conn);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] payload;
            while ((payload = GatewayWire.readFrame(in)) != null) {
                GatewayWire.Msg message = GatewayWire.decode(payload);
                if (message.heartbeat) {
                    continue;
                }
                if (message.id == 1 && message.encryption != GatewayWire.CHAHCA20) {
                    handshake(conn, message);
                } else {
                    request(conn, message);
                }
            }
        } catch (IOException e) {
            // the client went away or sent something that is no frame
        } finally {
            if (conn != null) {
                close(conn);
            } else {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void handshake(Conn conn, GatewayWire.Msg connect) throws IOException {
        GatewayWire.Msg reply = new GatewayWire.Msg();
        reply.type = GatewayWire.RESP;
        reply.id = connect.id;
        reply.encryption = GatewayWire.ENCRYPTION;
        try {
            DcSecEngine engine = new DcSecEngine();
            engine.putRemotePublicKey(connect.metadata.getOrDefault("Gw-Cpub", ""));
            reply.metadata.put("Gw-Code", "1");
            reply.metadata.put("Gw-Spub", engine.publicKeyPem());
            conn.engine = engine;
        } catch (Exception e) {
            reply.metadata.put("Gw-Code", "0");
            reply.metadata.put("Gw-Info", "Gw-Cpub is no usable public key: " + e.getMessage());
        }
        conn.send(reply);
        if (conn.engine != null && conn.heartbeat == null) {
            conn.heartbeat = timer.scheduleWithFixedDelay(() -> {
                GatewayWire.Msg beat = new GatewayWire.Msg();
                beat.heartbeat = true;
                try {
                    conn.send(beat);
                } catch (IOException e) {
                    close(conn);
                }
            }, heartbeatMillis, heartbeatMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void request(Conn conn, GatewayWire.Msg request) throws IOException {
        boolean sealed = request.encryption == GatewayWire.ENCRYPTION && conn.engine != null;
        GameServer.Reply answer;
        if (request.compress != 0 || (request.encryption != 0 && !sealed)) {
            answer = GameServer.Reply.fail("400", "body can't be read: compress " + request.compress + ", encryption " + request.encryption);
        } else {
            try {
                byte[] body = sealed && request.body.length > 0 ? conn.engine.decrypt(request.body) : request.body;
                answer = server.answer(new GameServer.Request("DCRPC", request.servicePath,
                        request.metadata.getOrDefault("Http-Path", ""), request.metadata, new String(body, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                answer = GameServer.Reply.fail("400", "body can't be opened: " + e.getMessage());
            }
        }
        if (answer == null || request.oneway) {
            return;
        }
        GatewayWire.Msg reply = new GatewayWire.Msg();
        reply.type = GatewayWire.RESP;
        reply.id = request.id;
        reply.servicePath = request.servicePath;
        reply.metadata.putAll(answer.headers);
        reply.metadata.put("Http-Path", request.metadata.getOrDefault("Http-Path", ""));
        reply.encryption = sealed ? GatewayWire.ENCRYPTION : 0;
        try {
            byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
            reply.body = sealed ? seal(conn, body) : body;
        } catch (Exception e) {
            throw new IOException("sealing the reply failed", e);
        }
        conn.send(reply);
    }

    private static byte[] seal(Conn conn, byte[] body) throws Exception {
        return body.length == 0 ? body : conn.engine.encrypt(body);
    }

    private void close(Conn conn) {
        connections.remove(conn);
        if (conn.heartbeat != null) {
            conn.heartbeat.cancel(false);
        }
        try {
            conn.socket.close();
        } catch (IOException ignored) {
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}

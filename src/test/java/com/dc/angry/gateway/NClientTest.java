/*
 * Job "TCP client": NClient (over SClientExecutor and the socket client stand-in) connects to the
 * stand-in server's TCP gateway, handshakes, matches each reply to its request by sequence id,
 * hears the server's heartbeats and pushes, and fails a request with no answer by the read
 * timeout (5015).
 */
package com.dc.angry.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dc.angry.s_client.SClientExecutor;
import com.dc.angry.sdk_client.GatewayProtobuf;
import com.dc.angry.sdk_client.NException;
import com.dc.angry.sdk_client.adapter.Message;
import com.dc.angry.sdk_client.callback.INConnectCallback;
import com.dc.angry.sdk_client.callback.INRespondCallback;
import com.dc.angry.sdk_client.client.INClient;
import com.dc.angry.sdk_client.client.NClient;
import com.dc.angry.sdk_client.config.HeartbeatConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.GameServer;

/**
 * Talks to the TCP gateway directly through NClient, without booting the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NClientTest {

    @Test
    public void connectsMatchesRepliesHearsHeartbeatsAndPushesAndTimesOut() throws Exception {
        // Only the TCP listener is opened.
        GameServer server = GameServer.start(-1, -1, 0);
        // A server heartbeat every 200 ms lets at least two heartbeats arrive within the polling
        // window below.
        server.tcp().heartbeatMillis = 200;
        // A handler that returns null gives "silent" no reply, so only the 1000 ms read timeout
        // can end that request.
        server.handle("silent", null, request -> null);
        AtomicInteger heartbeats = new AtomicInteger();
        CopyOnWriteArrayList<Message> pushes = new CopyOnWriteArrayList<>();
        // The heartbeat callback bumps a counter, which the test later reads as the number of
        // heartbeats heard.
        INClient client = new NClient.Builder("127.0.0.1", server.tcpPort())
                .readTimeout(1000)
                .gatewayKey("demo_gw_key")
                .heartbeatConfig(new HeartbeatConfig(false, 5000, c -> heartbeats.incrementAndGet(), GatewayProtobuf.GatewayMessage.newBuilder().setIsHeartbeat(true).build()))
                .pushHandler(pushes::add)
                .withExecutor(SClientExecutor::new)
                .build();
        // Only onConnected, which fires after the handshake, releases the latch.
        CountDownLatch connected = new CountDownLatch(1);
        client.connect(new INConnectCallback() {
            public void onSocketConnected() {
            }

            public void onConnected() {
                connected.countDown();
            }

            public void onDisconnected(NException e) {
            }
        });
        assertTrue("handshake", connected.await(10, TimeUnit.SECONDS));

        Map<String, Object> replies = new ConcurrentHashMap<>();
        CountDownLatch answered = new CountDownLatch(3);
        // All three requests go out before any reply comes back, so each reply can only reach its
        // own callback if the client matches it to its request.
        for (String path : new String[]{"first", "second", "silent"}) {
            // "silent" goes to the silent service and the others to echo, each with its path as
            // http_path.
            client.sendData(new Message("silent".equals(path) ? "silent" : "echo", path, ("{\"n\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8), false, new java.util.HashMap<>()), new INRespondCallback() {
                public void onRespondData(Message data) {
                    replies.put(path, JSON.parseObject(new String(data.getBody(), StandardCharsets.UTF_8)).getString("http_path"));
                    answered.countDown();
                }

                // Errors go into the same map as successful replies, so each assertion below knows
                // the type it expects.
                public void onRespondError(Throwable e) {
                    replies.put(path, e);
                    answered.countDown();
                }
            });
        }
        // Three countdowns are needed: two echo replies plus the timeout of the silent request.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals("first", replies.get("first"));
        assertEquals("second", replies.get("second"));
        assertEquals(5015, ((NException) replies.get("silent")).getCode());

        // With this one client connected, push returns 1.
        assertEquals(1, server.tcp().push("notice", "hello", "{\"x\":1}"));
        // Polls for up to 100 × 50 ms = 5 s until a push has arrived and at least two heartbeats
        // have been counted.
        for (int i = 0; i < 100 && (pushes.isEmpty() || heartbeats.get() < 2); i++) {
            Thread.sleep(50);
        }
        assertEquals("notice", pushes.get(0).getServicePath());
        assertEquals("{\"x\":1}", new String(pushes.get(0).getBody(), StandardCharsets.UTF_8));
        assertTrue(heartbeats.get() >= 2);
        // The client disconnects before the server stops.
        client.disconnect();
        server.stop();
    }
}

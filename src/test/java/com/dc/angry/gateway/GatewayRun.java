/*
 * Test harness of the gateway jobs (no test itself): starts the stand-in game server on free
 * loopback ports, makes the run trust its certificate, and boots the SDK's modules from the real
 * config asset with the gateway hosts moved to the server's ports (a listener left closed gets a
 * port that refuses). await runs the main looper while a task is pending.
 */
package com.dc.angry.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.GameServer;

public final class GatewayRun {
    static GameServer server;

    /** Ports: 0 opens the listener on a free port, -1 leaves it closed. */
    static IGatewayService boot(int https, int dcdn, int tcp) throws Exception {
        GameServer.trustInThisJvm();
        if (server != null) {
            server.stop();
        }
        server = GameServer.start(https, dcdn, tcp);
        KSecureValidation.GET().init(RuntimeEnvironment.getApplication());
        JSONObject config = JSON.parseObject(KSecureValidation.GET()._rel_text, Feature.OrderedField);
        for (Object region : config.getJSONObject("plugin_gateway_tcp").getJSONObject("config").getJSONArray("SDKRouteDatas")) {
            for (Object route : ((JSONObject) region).getJSONArray("routeList")) {
                String protocol = ((JSONObject) route).getString("protocol");
                int port = "HTTPS".equals(protocol) ? server.httpsPort() : "DCDN".equals(protocol) ? server.dcdnPort() : server.tcpPort();
                for (Object host : ((JSONObject) route).getJSONArray("hostList")) {
                    ((JSONObject) host).put("default_port", port > 0 ? port : refusingPort());
                }
            }
        }
        KSecureValidation.GET()._rel_text = config.toJSONString();
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();
        return ServiceFinderProxy.findService(IGatewayService.class);
    }

    /** The task's result; its error is thrown. */
    public static <T> T await(ITask<T> task) throws Throwable {
        AtomicReference<Object> outcome = new AtomicReference<>();
        task.await(new Tasker.StubAwait<T>() {
            @Override
            public void onSuccess(T value) {
                outcome.set(new Object[]{value});
            }

            @Override
            public void onError(Throwable throwable) {
                outcome.set(throwable);
            }
        });
        for (int i = 0; i < 600 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Object done = outcome.get();
        if (done instanceof Throwable) {
            throw (Throwable) done;
        }
        if (done == null) {
            throw new AssertionError("task still pending after 30 s");
        }
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) done)[0];
        return value;
    }

    private static int refusingPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

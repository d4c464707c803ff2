/*
 * Test harness of the account and login jobs (no test itself): starts the stand-in game server
 * with its user centre once, and boots api, abstraction, inner, the gateway and the big-data
 * monitor from the real config asset with the gateway's hosts moved to the server's ports.
 * await runs the main looper while a task is pending; code gives the DcEx code a call fails with.
 * boot(httpsPort, modules) puts the server's HTTPS listener on a fixed port (a channel SDK's config
 * may name it; a run holding it is waited for) and loads other plugin modules after the gateway.
 */
package com.dc.angry.inner.account;



import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.gateway.GatewayRun;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.robolectric.RuntimeEnvironment;


import standin.server.GameServer;
import standin.server.UserCentre;

public final class UserCentreRun {
    public static GameServer server;
    public static UserCentre centre;

    static void boot() throws Exception {
        boot(0, "plugin_m_dc_refactor");
    }

    public static void boot(int httpsPort, String... plugins) throws Exception {
        for (int i = 0; server == null; i++) {
            GameServer.trustInThisJvm();
            try {
                server = GameServer.start(httpsPort, 0, 0);
            } catch (java.net.BindException e) {
                if (i == 120) throw e;
                Thread.sleep(1000);
                continue;
            }
            centre = UserCentre.install(server);
        }
        KSecureValidation.GET().init(RuntimeEnvironment.getApplication());
        JSONObject asset = JSON.parseObject(KSecureValidation.GET()._rel_text, Feature.OrderedField);
        JSONObject config = new JSONObject(true);
        for (String module : new String[]{"api", "inner", "abstraction", "plugin_gateway_tcp"}) {
            config.put(module, asset.get(module));
        }
        for (String module : plugins) {
            config.put(module, asset.get(module));
        }
        for (Object region : config.getJSONObject("plugin_gateway_tcp").getJSONObject("config").getJSONArray("SDKRouteDatas")) {
            for (Object route : ((JSONObject) region).getJSONArray("routeList")) {
                String protocol = ((JSONObject) route).getString("protocol");
                int port = "HTTPS".equals(protocol) ? server.httpsPort() : "DCDN".equals(protocol) ? server.dcdnPort() : server.tcpPort();
                for (Object host : ((JSONObject) route).getJSONArray("hostList")) {
                    ((JSONObject) host).put("default_port", port);
                }
            }
        }
        KSecureValidation.GET()._rel_text = config.toJSONString();
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();
        ServiceFinderProxy.findService(IAndroidService.class).getLifeCycleDispatcher().getOnApplicationCreate().dispatch();
    }

    /** The task's result; its error is thrown. */
    public static <T> T await(ITask<T> task) throws Throwable {
        return GatewayRun.await(task);
    }

    public interface Call {
        void run() throws Throwable;
    }

    /** The code and sub-code of the DcEx the call fails with, as "code/subCode". */
    public static String code(Call call) throws Throwable {
        try {
            call.run();
        } catch (DcEx e) {
            return e.getCode() + "/" + e.getPluginCode();
        }
        throw new AssertionError("no error");
    }
}

/*
 * Job "remote keys": KSRemoteKeyReceiver.getRemoteKeys posts the platform, game and app key to
 * the remote config path over OkHttpNetClient (Gw-Key when a key is set, Api-Gateway-Path
 * otherwise) and returns the signs of the answer, from whichever host answers; a refused answer gives "[]".
 */
package com.dc.angry.gateway;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_libs_ksc.KSRemoteKeyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteKeysTest {

    private static String config(String gwKey, int... ports) {
        JSONArray hosts = new JSONArray();
        for (int port : ports) {
            hosts.add(new JSONObject().fluentPut("default_host", "127.0.0.1").fluentPut("default_port", String.valueOf(port)));
        }
        JSONObject route = new JSONObject().fluentPut("routeList", new JSONArray().fluentAdd(
                new JSONObject().fluentPut("protocol", "HTTPS").fluentPut("hostList", hosts)));
        return new JSONObject().fluentPut("gameId", "100").fluentPut("appKey", "demo_app_key").fluentPut("gwKey", gwKey)
                .fluentPut("routes", new JSONObject().fluentPut("gateway_config", new JSONArray().fluentAdd(route)).toJSONString())
                .toJSONString();
    }

    @Test
    public void remoteKeysComeFromTheRemoteConfigPath() throws Exception {
        GameServer.trustInThisJvm();
        GameServer server = GameServer.start(0, -1, -1);
        // answers with the request's own game and app key as signs, the gateway key it was sent under third
        server.handle("remote-config", "sdk/remote/getConfig", request -> {
            org.json.JSONObject body = new org.json.JSONObject(request.body);
            String signs = new org.json.JSONArray().put(body.getString("game")).put(body.getString("app_key"))
                    .put(String.valueOf(request.headers.get("Gw-Key"))).toString();
            return GameServer.Reply.ok(new org.json.JSONObject().put("data",
                    new org.json.JSONObject().put("configs", new org.json.JSONObject().put("signs", new org.json.JSONArray(signs)).toString())).toString());
        });
        KSRemoteKeyReceiver receiver = new KSRemoteKeyReceiver();
        assertEquals("[\"100\",\"demo_app_key\",\"null\"]", receiver.getRemoteKeys(RuntimeEnvironment.getApplication(), config("", server.httpsPort()), false));
        assertEquals("[\"100\",\"demo_app_key\",\"gw\"]", receiver.getRemoteKeys(RuntimeEnvironment.getApplication(), config("gw", server.httpsPort()), false));
        // racing two hosts, one that refuses at once and one that answers: the answer wins
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("[\"100\",\"demo_app_key\",\"gw\"]", receiver.getRemoteKeys(RuntimeEnvironment.getApplication(), config("gw", closed, server.httpsPort()), false));
        server.handle("remote-config", "sdk/remote/getConfig", request -> GameServer.Reply.fail("3", "refused"));
        assertEquals("[]", receiver.getRemoteKeys(RuntimeEnvironment.getApplication(), config("gw", server.httpsPort()), false));
        server.stop();
    }
}

/*
 * Part of the stand-in game server, for the game's remote config service ("remote-config", path
 * "sdk/remote/getConfig"), which is not on this machine. It answers the {code, info, data:{configs}}
 * shape (code 0 is success) with a configs JSON that holds the splash config of splash-remote.json: its media URLs
 * ({media}) point at the WebStandIn on this machine, and its splash list goes as a JSON string.
 * A request without app_key or game gets code 1.
 */
package standin.server;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class RemoteSplash {

    public static void install(GameServer server, String mediaUrl) {
        server.handle("remote-config", null, request -> answer(request, mediaUrl));
    }

    private static GameServer.Reply answer(GameServer.Request request, String mediaUrl) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        if (body.optString("app_key").isEmpty() || body.optString("game").isEmpty()) {
            return GameServer.Reply.ok(new JSONObject().put("code", 1).put("info", "app_key or game missing").toString());
        }
        String text;
        try (InputStream in = RemoteSplash.class.getResourceAsStream("/standin/server/splash-remote.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{media}", mediaUrl);
        }
        JSONObject splash = new JSONObject(text);
        JSONObject splashConfig = new JSONObject().put("max_version", splash.getString("max_version"))
                .put("splash", splash.getJSONArray("splash").toString());
        JSONObject configs = new JSONObject().put("enbenc", false).put("splashConfig", splashConfig);
        return GameServer.Reply.ok(new JSONObject().put("code", 0).put("info", "success")
                .put("data", new JSONObject().put("configs", configs.toString())).toString());
    }
}

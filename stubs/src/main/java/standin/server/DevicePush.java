/*
 * Part of the stand-in game server (for the game's "devicepush" service, which registers push
 * tokens and is not on this machine). Answers plainly from what each request carries, in the
 * {"success": true|false} shape: "token/SaveToken" succeeds when the body has a token, a cert_key
 * and a non-empty label map; "device_push" (a role's token) when it has a token, a cert_key, a
 * role_id and a server_id. Any other path gets Gw-Code 404. Registered for every path of the
 * service: server.handle("devicepush", null, new DevicePush()).
 */
package standin.server;

import org.json.JSONObject;

public class DevicePush implements GameServer.Handler {

    @Override
    public GameServer.Reply handle(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        boolean success = has(body, "token") && has(body, "cert_key");
        switch (request.httpPath.replaceFirst("^/+", "")) {
            case "token/SaveToken":
                JSONObject label = body.optJSONObject("label");
                success &= label != null && label.length() > 0;
                break;
            case "device_push":
                success &= has(body, "role_id") && has(body, "server_id");
                break;
            default:
                return GameServer.Reply.fail("404", "no devicepush path " + request.httpPath);
        }
        return GameServer.Reply.ok(new JSONObject().put("success", success).toString());
    }

    private static boolean has(JSONObject body, String key) {
        return !body.optString(key).isEmpty();
    }
}

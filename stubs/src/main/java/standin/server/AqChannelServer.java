/*
 * Stand-in for the overseas channel's publisher server (the com.aq.sdk SDK's host, not on this
 * machine): the handlers of service path "sdk" on GameServer, answering plainly from what each
 * request carries, with its state in memory. Every answer is {code, description, tips, data};
 * code "00000" is success. Paths (the last number is the SDK's app id):
 *   init/{app}                        device start: data.unreadCount (one welcome message)
 *   user/login/{app}                  guest login by androidId: uid, token, channel, accountList
 *   user/bind/{app}, user/age/{app}   bind the user to a type / keep the confirmed age range
 *   order/create/v1/{channel}/{app}   new order: orderId, price, currencyCode, extraParam
 *                                     (payCode for "google", payUrl of the pay page otherwise)
 *   order/update/v1/{channel}/{app}   the order's new channel and pay page
 *   order/query/{app}                 data.status: 1 paid, 0 not paid
 *   business/callback/{app}/google    Play purchase check: the receipt (originalJson) must carry
 *                                     Play's signature (PlayReceipt) and name a known, unpaid
 *                                     order of this user and its product; then the order is paid.
 *                                     A signed receipt without an order id is a point purchase.
 *   pay/page/{channel}/{order}        the pay page; pay/return/{channel}/{order} is where the
 *                                     payment provider returns: no provider runs here, so no web
 *                                     payment is made and the order stays unpaid.
 *   page/{name}                       the SDK's web pages (customer service, account, ...).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AqChannelServer {
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> accounts = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> usedReceipts = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private final String host;

    private AqChannelServer(String host) {
        this.host = host;
    }

    /** Adds the channel server's handlers to the game server; its answers name pages on that server. */
    public static AqChannelServer register(GameServer server) {
        AqChannelServer channel = new AqChannelServer("https://127.0.0.1:" + server.httpsPort());
        server.handle("sdk", null, channel::answer);
        return channel;
    }

    /** The state of an order (null when unknown), for tests. */
    public JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    private GameServer.Reply answer(GameServer.Request request) throws Exception {
        String[] path = request.httpPath.split("/");
        JSONObject body = request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
        switch (path[0]) {
            case "init":
                return body.optString("androidId").isEmpty() ? fail("A0400", "androidId missing")
                        : ok(new JSONObject().put("unreadCount", 1));
            case "user":
                return "login".equals(path[1]) ? login(body) : "bind".equals(path[1]) ? bind(body) : age(body);
            case "order":
                if ("query".equals(path[1])) {
                    JSONObject order = orders.get(body.optString("orderId"));
                    return order == null || !user(body) ? fail("A0404", "order not found")
                            : ok(new JSONObject().put("orderId", order.getString("orderId")).put("status", order.getInt("status")));
                }
                return order(body, "create".equals(path[1]), path[3]);
            case "business":
                return verifyGoogle(body);
            case "pay":
                return payPage("return".equals(path[1]), path[path.length - 1]);
            default:
                return html("<html><body><h1>" + request.httpPath + "</h1></body></html>");
        }
    }

    private GameServer.Reply login(JSONObject body) throws Exception {
        String androidId = body.optString("androidId");
        if (androidId.isEmpty()) {
            return fail("A0400", "androidId missing");
        }
        String uid = "aq" + Math.abs(androidId.hashCode());
        String token = UUID.randomUUID().toString();
        tokens.put(uid, token);
        return ok(new JSONObject().put("uid", uid).put("token", token)
                .put("channel", String.valueOf(body.optInt("channel"))).put("accountList", accounts.getOrDefault(uid, new JSONArray())));
    }

    private boolean user(JSONObject body) {
        String token = tokens.get(body.optString("userId"));
        return token != null && token.equals(body.optString("token"));
    }

    private GameServer.Reply bind(JSONObject body) throws Exception {
        if (!user(body)) {
            return fail("A0230", "token invalid");
        }
        JSONArray list = accounts.computeIfAbsent(body.getString("userId"), k -> new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("type").equals(body.optString("type"))) {
                return ok(new JSONObject().put("accountList", list));
            }
        }
        list.put(new JSONObject().put("type", body.optString("type")));
        return ok(new JSONObject().put("accountList", list));
    }

    private GameServer.Reply age(JSONObject body) throws Exception {
        return user(body) ? ok(new JSONObject().put("ageRange", body.optInt("ageRange"))) : fail("A0230", "token invalid");
    }

    private GameServer.Reply order(JSONObject body, boolean create, String channel) throws Exception {
        if (!user(body)) {
            return fail("A0230", "token invalid");
        }
        if (body.optString("cpProductId").isEmpty() || body.optInt("cpPrice") <= 0) {
            return fail("A0410", "product or price missing");
        }
        JSONObject order = create ? new JSONObject() : orders.get(body.optString("sdkOrderId"));
        if (order == null) {
            return fail("A0404", "order not found");
        }
        if (create) {
            String orderId = "AQ" + System.currentTimeMillis() + nextOrder.getAndIncrement();
            order.put("orderId", orderId).put("status", 0).put("userId", body.getString("userId"))
                    .put("cpOrderId", body.optString("cpOrderId")).put("productId", body.getString("cpProductId"))
                    .put("price", body.getInt("cpPrice")).put("currency", body.optString("currency"));
            orders.put(orderId, order);
        }
        order.put("channel", channel);
        JSONObject extra = new JSONObject();
        if ("google".equals(channel)) {
            extra.put("payCode", order.getString("productId"));
        } else {
            extra.put("payUrl", host + "/sdk/pay/page/" + channel + "/" + order.getString("orderId"));
        }
        return ok(new JSONObject().put("orderId", order.getString("orderId")).put("price", order.getInt("price"))
                .put("currencyCode", order.getString("currency")).put("extraParam", extra));
    }

    private GameServer.Reply verifyGoogle(JSONObject body) throws Exception {
        if (!user(body)) {
            return fail("A0230", "token invalid");
        }
        JSONObject receipt;
        try {
            receipt = new JSONObject(body.optString("originalJson"));
        } catch (Exception e) {
            return fail("A0420", "receipt unreadable");
        }
        String purchaseToken = receipt.optString("purchaseToken");
        if (purchaseToken.isEmpty() || !PlayReceipt.signed(body.optString("originalJson"), body.optString("signature"))) {
            return fail("A0420", "receipt incomplete or not signed by Play");
        }
        if (usedReceipts.putIfAbsent(purchaseToken, true) != null) {
            return fail("A0421", "receipt already used");
        }
        String orderId = receipt.optString("obfuscatedAccountId");
        if (orderId.isEmpty()) {
            return ok(new JSONObject().put("point", true));
        }
        JSONObject order = orders.get(orderId);
        if (order == null || !order.getString("userId").equals(body.optString("userId"))
                || !order.getString("productId").equals(receipt.optString("productId"))) {
            usedReceipts.remove(purchaseToken);
            return fail("A0422", "receipt does not match the order");
        }
        order.put("status", 1);
        return ok(new JSONObject().put("orderId", orderId));
    }

    private GameServer.Reply payPage(boolean returned, String orderId) throws Exception {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return html("<html><body>order not found</body></html>");
        }
        if (returned) {
            return html("<html><body>not paid " + orderId + "</body></html>");
        }
        return html("<html><body><a href=\"" + host + "/sdk/pay/return/" + order.getString("channel") + "/" + orderId
                + "\">Pay " + order.getInt("price") / 100.0 + " " + order.getString("currency") + "</a></body></html>");
    }

    private static GameServer.Reply ok(Object data) throws Exception {
        return GameServer.Reply.ok(new JSONObject().put("code", "00000").put("description", "success").put("data", data).toString());
    }

    private static GameServer.Reply fail(String code, String description) throws Exception {
        return GameServer.Reply.ok(new JSONObject().put("code", code).put("description", description).put("tips", description).toString());
    }

    private static GameServer.Reply html(String page) throws Exception {
        GameServer.Reply reply = GameServer.Reply.ok(page);
        reply.headers.put("Content-Type", "text/html; charset=utf-8");
        return reply;
    }
}

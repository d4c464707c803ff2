/*
 * Part of the stand-in game server, for the game's pay centre (service path "thirdpartcenter", and
 * the old transaction centre "transcenter"), which is not on this machine. Plain state in memory:
 * the orders created here, answered {code, info, data} (code 0 = success).
 *   order/CreateOrder               needs user_id, product_id, sp_product_id, amount, currency:
 *                                   data {order_id, extra: "{}"}; the order keeps what it carried
 *   <any other path>                an order check (the path is the channel's): needs the created
 *                                   dc_order_id, and a receipt with Play's sign (PlayReceipt), else
 *                                   2011; a receipt for another productId is 2015; data {order_id,
 *                                   is_test (the channel's dc_sandbox), subscribe_status (1 for a
 *                                   subscription)}
 *   order/QueryOrder                order_ids (comma-separated): data {order_info: [{order_id,
 *                                   product_id, price}]} of the known ones
 *   order/QueryOrderStatusSpOrderId sp_order_id (the checked receipt's purchaseToken) and pay_id:
 *                                   data {order_id, status} (0 created, 1 checked)
 *   sync/UpdateSp                   order_id: stores the sp_* price fields
 *   transcenter sync                form receipt=..&sign=..: {errCode 0, orderId (the receipt's
 *                                   developerPayload orderId)}, errCode 2011 unless Play signed it
 * Other codes: 2001 a field missing, 2010 no such order, 2011 sign or receipt missing or not Play's.
 * Installed with PayCentre.install(server).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayCentre {
    /** Orders by id; each is the create body plus order_id, status, sp_order_id and sp_* fields. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private int lastId = 5000;

    public static PayCentre install(GameServer server) {
        PayCentre centre = new PayCentre();
        server.handle("thirdpartcenter", null, centre::answer);
        server.handle("transcenter", "sync", centre::oldCheck);
        return centre;
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    private GameServer.Reply answer(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", 0).put("info", "success").put("data", answer(request.httpPath.replaceFirst("^/+", ""), body));
        } catch (Refusal refusal) {
            reply.put("code", refusal.code).put("info", refusal.getMessage());
        }
        return GameServer.Reply.ok(reply.toString());
    }

    private synchronized JSONObject answer(String path, JSONObject body) throws Exception {
        switch (path) {
            case "order/CreateOrder": {
                for (String key : new String[]{"user_id", "product_id", "sp_product_id", "amount", "currency"}) {
                    required(body, key);
                }
                String id = "pc" + ++lastId;
                orders.put(id, new JSONObject(body.toString()).put("order_id", id).put("status", 0));
                return new JSONObject().put("order_id", id).put("extra", "{}");
            }
            case "order/QueryOrder": {
                JSONArray found = new JSONArray();
                for (String id : required(body, "order_ids").split(",")) {
                    JSONObject order = orders.get(id.trim());
                    if (order != null) {
                        found.put(new JSONObject().put("order_id", order.getString("order_id"))
                                .put("product_id", order.getString("product_id"))
                                .put("price", order.getString("currency") + order.getString("amount")));
                    }
                }
                return new JSONObject().put("order_info", found);
            }
            case "order/QueryOrderStatusSpOrderId": {
                String spOrderId = required(body, "sp_order_id");
                for (JSONObject order : orders.values()) {
                    if (spOrderId.equals(order.optString("sp_order_id")) && body.optString("pay_id").equals(order.getString("sp_product_id"))) {
                        return new JSONObject().put("order_id", order.getString("order_id")).put("status", order.getInt("status"));
                    }
                }
                throw new Refusal(2010, "no order of sp_order_id " + spOrderId);
            }
            case "sync/UpdateSp": {
                JSONObject order = order(required(body, "order_id"));
                for (String key : body.keySet()) {
                    if (key.startsWith("sp_")) order.put(key, body.get(key));
                }
                return new JSONObject();
            }
            default: {
                JSONObject order = order(required(body, "dc_order_id"));
                if (!PlayReceipt.signed(body.optString("receipt"), body.optString("sign"))) {
                    throw new Refusal(2011, "sign or receipt missing or not Play's");
                }
                JSONObject receipt = json(body.getString("receipt"));
                String productId = receipt.optString("productId");
                if (!productId.equals(order.getString("sp_product_id"))) {
                    throw new Refusal(2015, "receipt is for " + productId + ", the order for " + order.getString("sp_product_id"));
                }
                order.put("status", 1).put("sp_order_id", receipt.optString("purchaseToken", null));
                return new JSONObject().put("order_id", order.getString("order_id"))
                        .put("is_test", json(order.optString("channel")).optBoolean("dc_sandbox"))
                        .put("subscribe_status", order.optInt("product_kind") == 2 ? 1 : 0);
            }
        }
    }

    /** The old transaction centre: {errCode, msg, is_test, orderId}. */
    private GameServer.Reply oldCheck(GameServer.Request request) throws Exception {
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : request.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject();
        if (!PlayReceipt.signed(form.getOrDefault("receipt", ""), form.getOrDefault("sign", ""))) {
            reply.put("errCode", 2011).put("msg", "sign or receipt missing or not Play's");
        } else {
            String payload = json(form.get("receipt")).optString("developerPayload");
            reply.put("errCode", 0).put("msg", "success").put("is_test", false).put("orderId", json(payload).optString("orderId"));
        }
        return GameServer.Reply.ok(reply.toString());
    }

    private JSONObject order(String id) throws Refusal {
        JSONObject order = orders.get(id);
        if (order == null) throw new Refusal(2010, "no order " + id);
        return order;
    }

    private static String required(JSONObject body, String key) throws Refusal {
        String value = body.optString(key);
        if (value.isEmpty()) throw new Refusal(2001, key + " missing");
        return value;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}

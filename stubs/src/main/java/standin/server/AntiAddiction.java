/*
 * Part of the stand-in game server, for the game's anti-addiction service (service path
 * "anti-addiction"), which is not on this machine. Plain state in memory, answered from what each
 * request carries and the server's clock, by the mainland rules the plugin's texts name:
 * "user/RetailRegister" {account_id, real_name, id_card} keeps the birth date of the 18-character
 * id card (code 0, data "registered"; a missing field or another length: code 1).
 * "game/IsUserAllowToPlay" {account_id} answers {code, info, data:{left_time, online_time}} (data
 * always there; online_time counts from the account's first query): an adult plays freely (code 0,
 * a day left); a guest (no real name) has 3600 s in all, then 218; a minor plays only on Friday,
 * Saturday and Sunday (else 232) from 20:00 to 21:00 (else 217), left_time up to 21:00.
 * A missing account_id gets code 1. Registered with AntiAddiction.install(server).
 */
package standin.server;

import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AntiAddiction {
    private static final int GUEST_SECONDS = 3600;
    private final Map<String, LocalDate> births = new ConcurrentHashMap<>();
    private final Map<String, Long> firstQuery = new ConcurrentHashMap<>();

    public static void install(GameServer server) {
        AntiAddiction anti = new AntiAddiction();
        server.handle("anti-addiction", null, anti::answer);
    }

    private GameServer.Reply answer(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        String account = body.optString("account_id");
        switch (request.httpPath.replaceFirst("^/+", "")) {
            case "user/RetailRegister":
                String idCard = body.optString("id_card");
                if (account.isEmpty() || body.optString("real_name").isEmpty() || idCard.length() != 18) {
                    return reply(1, null, "account_id, real_name and an 18-character id_card are needed");
                }
                births.put(account, LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE));
                return reply(0, null, "registered");
            case "game/IsUserAllowToPlay":
                if (account.isEmpty()) {
                    return reply(1, "account_id missing", time(0, 0));
                }
                long now = System.currentTimeMillis();
                int online = (int) ((now - firstQuery.computeIfAbsent(account, a -> now)) / 1000);
                LocalDate birth = births.get(account);
                LocalDateTime clock = LocalDateTime.now();
                if (birth != null && Period.between(birth, clock.toLocalDate()).getYears() >= 18) {
                    return reply(0, "adult", time(86400, online));
                }
                if (birth == null) {
                    int left = Math.max(0, GUEST_SECONDS - online);
                    return reply(left > 0 ? 0 : 218, left > 0 ? "guest" : "guest time used up", time(left, online));
                }
                DayOfWeek day = clock.getDayOfWeek();
                if (day != DayOfWeek.FRIDAY && day != DayOfWeek.SATURDAY && day != DayOfWeek.SUNDAY) {
                    return reply(232, "not a playing day", time(0, online));
                }
                if (clock.getHour() != 20) {
                    return reply(217, "curfew", time(0, online));
                }
                return reply(0, "minor", time(3600 - clock.getMinute() * 60 - clock.getSecond(), online));
            default:
                return GameServer.Reply.fail("404", "no anti-addiction path " + request.httpPath);
        }
    }

    private static JSONObject time(int left, int online) throws Exception {
        return new JSONObject().put("left_time", left).put("online_time", online);
    }

    private static GameServer.Reply reply(int code, String info, Object data) throws Exception {
        JSONObject reply = new JSONObject().put("code", code).put("data", data);
        return GameServer.Reply.ok((info == null ? reply : reply.put("info", info)).toString());
    }
}

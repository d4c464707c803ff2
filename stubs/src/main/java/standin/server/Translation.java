/*
 * Part of the stand-in game server, for the two translation endpoints that are not on this machine:
 * the public web translator (GET translate_a/single, answered by WebStandIn) and the gateway's
 * translation proxy (service "translation", path "translation/ProxyTrans"). Both translate word by
 * word with dictionary.txt, so each answer is computed from the request. The web endpoint answers
 * 404 when a word is not in the dictionary; the proxy keeps such words as they are and refuses
 * (Gw-Code 400) only a target language the dictionary does not have.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Translation {
    private static final Map<String, Map<String, String>> WORDS = load();

    public static void install(GameServer server) {
        server.handle("translation", null, Translation::proxy);
    }

    /**
     * The translation of each word for the language (or its part before '-'); a word not found is
     * kept when keepUnknown, else the answer is null. Null too for a language with no words.
     */
    public static String translate(String text, String language, boolean keepUnknown) {
        String lang = language == null ? "" : language.toLowerCase(Locale.ROOT);
        Map<String, String> words = WORDS.get(lang);
        if (words == null && lang.contains("-")) {
            words = WORDS.get(lang.substring(0, lang.indexOf('-')));
        }
        if (words == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String found = words.get(word.toLowerCase(Locale.ROOT));
            if (found == null && !keepUnknown) {
                return null;
            }
            out.append(out.length() == 0 ? "" : " ").append(found == null ? word : found);
        }
        return out.toString();
    }

    /** The web translator's reply: [[[translation, text]], null, source language]. */
    static String webReply(String text, String from, String to) throws Exception {
        String translated = translate(text, to, false);
        if (translated == null) {
            return null;
        }
        return new JSONArray().put(new JSONArray().put(new JSONArray().put(translated).put(text)))
                .put(JSONObject.NULL).put(from == null ? "auto" : from).toString();
    }

    private static GameServer.Reply proxy(GameServer.Request request) throws Exception {
        if (!request.httpPath.replaceFirst("^/+", "").equals("translation/ProxyTrans")) {
            return GameServer.Reply.fail("404", "no translation path " + request.httpPath);
        }
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        String translated = translate(body.optString("content"), body.optString("language"), true);
        if (translated == null) {
            return GameServer.Reply.fail("400", "language not supported: " + body.optString("language"));
        }
        return GameServer.Reply.ok(new JSONObject().put("code", 1).put("info", "success")
                .put("data", new JSONObject().put("aim_content", translated)).toString());
    }

    private static Map<String, Map<String, String>> load() {
        Map<String, Map<String, String>> words = new HashMap<>();
        try (InputStream in = Translation.class.getResourceAsStream("/standin/server/dictionary.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length == 3 && !parts[0].startsWith("#")) {
                    words.computeIfAbsent(parts[0].toLowerCase(Locale.ROOT), k -> new HashMap<>())
                            .put(parts[1].toLowerCase(Locale.ROOT), parts[2]);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("dictionary.txt can't be read", e);
        }
        return words;
    }
}

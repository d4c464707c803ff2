/*
 * Translates text with one HTTP GET to Google's translate_a/single endpoint and joins the returned
 * sentence fragments into one string. buildUrl forms the query, translate connects with the shared
 * timeout and a browser User-Agent, readStream drains the body, and the JSON array is walked for
 * the translated pieces.
 */
package com.dc.angry.plugin_t_translate.translator.google;

import android.util.Log;

import com.dc.angry.plugin_t_translate.service.TranslatorService;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * google 翻译
 */
public class GoogleTranslator implements TranslatorService {

    // The address is a setting: the system property angry.translate.url points it elsewhere.
    public static String BASE_URL = System.getProperty("angry.translate.url", "https://translate.google.com/");
    public static final String USER_AGENT = "Mozilla/5.0 (Macintosh) AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/56.0.2924.87 Safari/537.36";

    /**
     * Used for both the connect and the read timeout after multiplying by 1000, so the default of
     * 1 gives 1000 ms each.
     */
    public int timeoutSeconds = 1;

    public static GoogleTranslator instance;

    public static GoogleTranslator getInstance() {
        if (instance == null) {
            instance = new GoogleTranslator();
        }
        return instance;
    }

    /**
     * Copies the stream in 1024-byte chunks, closes both streams, and decodes the bytes with the
     * platform default charset; any exception yields null.
     */
    public static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int i;
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            bo.close();
            is.close();

            return bo.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String translate(String text, String fromLang, String toLang) throws IOException, JSONException {
        StringBuilder response = new StringBuilder();
        URL url = new URL(buildUrl(toLang, fromLang, text));
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setConnectTimeout(instance.timeoutSeconds * 1000);
        connection.setReadTimeout(instance.timeoutSeconds * 1000);
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.connect();

        String result = "";
        // On any status other than 200 the result stays empty, so the JSON parse below throws a
        // JSONException to the caller.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            result = readStream(connection.getInputStream());
        }
        connection.disconnect();
        if (result == null) {
            throw new IOException("Failed to read translation response body");
        }

        // Each entry of the first array holds translated text at index 0; for
        // [[["Hola","Hello"],["mundo","world"]]] the loop appends "Hola" then "mundo".
        JSONArray sentences = new JSONArray(result).getJSONArray(0);
        for (int i = 0; i < sentences.length(); i++) {
            response.append(sentences.getJSONArray(i).getString(0));
        }
        Log.d("TAG", "翻译结果：" + response);
        return response.toString();
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        instance.timeoutSeconds = timeoutSeconds;
    }

    public static String buildUrl(final String tl, final String sl, final String query) {
        try {
            // The target language comes first, then the source, matching how translate calls it;
            // only the query is URL-encoded, and if encoding fails it is appended raw.
            return BASE_URL + "translate_a/single?client=gtx&sl=" + sl + "&tl=" + tl + "&dt=t&q=" + URLEncoder.encode(query, "UTF-8");
        } catch (Exception exc) {
            return BASE_URL + "translate_a/single?client=gtx&sl=" + sl + "&tl=" + tl + "&dt=t&q=" + query;
        }
    }
}

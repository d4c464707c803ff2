/*
 * Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient (an
 * ad service reached through Play services, which does not run here). The advertising id is a
 * random UUID-format id generated on first use and kept in the app's shared preferences
 * "gms_ads_identifier", so every later call answers the same id. As in the real client, an
 * instance answers getInfo() only after start().
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private final Context context;
    private boolean started;

    public AdvertisingIdClient(Context context) {
        this.context = context;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        AdvertisingIdClient client = new AdvertisingIdClient(context);
        client.start();
        return client.getInfo();
    }

    public void start() throws IOException {
        started = true;
    }

    public Info getInfo() throws IOException {
        if (!started) {
            throw new IOException("AdvertisingIdClient is not connected.");
        }
        SharedPreferences prefs = context.getSharedPreferences("gms_ads_identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

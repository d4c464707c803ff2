/*
 * Wraps the config JSON; a null object becomes empty, and missing or JSON-null keys read as 0 or
 * "".
 */
package com.aq.sdk.base.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * SDK 配置（assets/aq_sdk_config.json）
 */
public class SdkConfig {
    private final JsonObject config;

    public SdkConfig(JsonObject config) {
        this.config = config == null ? new JsonObject() : config;
    }

    public int getInt(String key) {
        JsonElement value = config.get(key);
        // Gson reads a numeric string too, so a value of "1" gives 1, just like the number 1.
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    public String getString(String key) {
        JsonElement value = config.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public JsonElement get(String key) {
        return config.get(key);
    }
}

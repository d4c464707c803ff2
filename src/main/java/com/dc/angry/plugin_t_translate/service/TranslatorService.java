/*
 * One translation source: turns a text from one language into another.
 */
package com.dc.angry.plugin_t_translate.service;

import java.io.IOException;

import org.json.JSONException;

public interface TranslatorService {
    String translate(String text, String fromLang, String toLang) throws IOException, JSONException;
}

/*
 * Loads the app's module configuration from the text held by KSecureValidation and parses it as
 * JSON. When the root entry "0" is present, the whole object is replaced by the JSON that
 * DcConfDecoder.decryptConfig produces. The resulting moduleConfigs maps each module name to an
 * object whose "config" child holds that module's settings and whose "services" array lists its
 * external services. read resolves a key either as a module name or as a node inside some module's
 * config, and records the node-to-module mapping in configModuleIndex so later lookups skip the
 * scan.
 */
package com.dc.angry.dispatcher.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.dispatcher.config.util.DcConfDecoder;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.utils.common.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecureConfigManager implements IConfigManager {

    /**
     * Top-level object keyed by module name; never null after construction, and empty when there
     * is no source text.
     */
    public JSONObject moduleConfigs;
    /**
     * Cache from a node name to the module whose config contains it; filled by
     * findModuleByNodeName and consulted by read before any scan.
     */
    public final Map<String, String> configModuleIndex = new HashMap<>();

    public SecureConfigManager(Context context) {
        // Empty or null text leaves an empty object, so getConfigModuleNames returns an empty set
        // and read returns null for any unindexed key.
        if (TextUtils.isEmpty(KSecureValidation.GET()._rel_text)) {
            moduleConfigs = new JSONObject();
            return;
        }
        // OrderedField keeps keys in document order, so the module scan in findModuleByNodeName
        // follows the source order.
        moduleConfigs = JSONObject.parseObject(
                KSecureValidation.GET()._rel_text,
                Feature.OrderedField
        );
        // Plain configs are kept as parsed; only those carrying "0" go through the decoder, and
        // that output is parsed without the OrderedField feature.
        boolean hasOriginKey = DcConfDecoder.hasRootKey(moduleConfigs);
        if (!hasOriginKey) {
          return;
        }
        moduleConfigs = JSON.parseObject(
            DcConfDecoder.decryptConfig(
                moduleConfigs
            )
        );
    }

    /**
     * Expects module to be a key of moduleConfigs; returns its "config" child, which is null when
     * that child is absent.
     */
    public final JSONObject getModuleConfig(String module) {
        JSONObject metaConfig = moduleConfigs.getJSONObject(module);
        return metaConfig.getJSONObject("config");
    }

    @Override
    public Set<String> getConfigModuleNames() {
        return moduleConfigs.keySet();
    }

    @Override
    public List<String> getModuleExternalServices(String module) {
        JSONObject moduleConfig = moduleConfigs.getJSONObject(module);
        JSONArray externalArray = moduleConfig.getJSONArray("services");
        if (externalArray == null) {
            return null;
        }
        // Round-trips the array through JSON text to get a List<String>; returns null when the
        // module has no "services" entry.
        return JSONObject.parseArray(externalArray.toJSONString(), String.class);
    }

    @Override
    public <T> T read(String key, Class<T> clazz) {
        String jsonValue;
        JSONObject value;
        // Key names a module: when clazz is exactly the runtime class of its config, that object
        // is returned as is, otherwise it is converted through JSON text.
        if (moduleConfigs.containsKey(key)) {
            JSONObject moduleConfig = getModuleConfig(key);
            if (moduleConfig == null) {
                return null;
            }
            if (moduleConfig.getClass() == clazz) {
                return (T) moduleConfig;
            }
            value = moduleConfig;
            jsonValue = MapUtils.INSTANCE.toJsonString(value);
        } else {
            // Key was found inside a module earlier, so the cached module is read without
            // scanning.
            String configModule = configModuleIndex.get(key);
            if (!TextUtils.isEmpty(configModule)) {
                JSONObject moduleConfig = getModuleConfig(configModule);
                value = moduleConfig.getJSONObject(key);
                jsonValue = MapUtils.INSTANCE.toJsonString(value);
            } else {
                // Scan every module in order; for example, key "x" present only in module B's
                // config is cached as x→B and read from B, and null is returned when no module
                // holds it.
                Set<String> moduleNames = getConfigModuleNames();
                String savedModuleName =
                        findModuleByNodeName(key, moduleNames);
                if (savedModuleName == null) {
                    return null;
                }
                jsonValue = MapUtils.INSTANCE.toJsonString(
                        getModuleConfig(savedModuleName)
                                .getJSONObject(key)
                );
            }
        }
        // Every path except the direct return deserializes the JSON text into clazz.
        return JSON.parseObject(jsonValue, clazz);
    }

    // Finds the module whose config holds the node and caches the mapping.
    private String findModuleByNodeName(String node,
                                        Set<String> modules) {
        String result = null;
        for (String moduleName : modules) {
            JSONObject config = getModuleConfig(moduleName);
            if (config == null || !config.containsKey(node)) {
                continue;
            }
            // Caching happens inside the loop before the break, so only the first module holding
            // the node is recorded.
            configModuleIndex.put(node, moduleName);
            result = moduleName;
            break;
        }
        return result;
    }
}

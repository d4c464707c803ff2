/*
 * Contributes the provider of the plugin_crash_crashsight module (the CrashSight crash service)
 * and declares no service routes, in the same two-method shape as GenManager$inner.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_crash_sight.Provider$com$dc$angry$plugin_crash_sight$CrashSightService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_crash_crashsight implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_crash_sight$CrashSightService()
        };
    }

}

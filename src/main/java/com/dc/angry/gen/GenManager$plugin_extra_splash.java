/*
 * Contributes the provider of the plugin_extra_splash module (the splash service, published as
 * ISplashService) and declares no service routes, in the same two-method shape as
 * GenManager$inner.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.splash.Provider$com$dc$angry$splash$SplashService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_extra_splash implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$splash$SplashService()
        };
    }

}

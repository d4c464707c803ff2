/*
 * Contributes the provider of the plugin_t_translate module (the translate service, published as
 * ITranslateService) and declares no service routes, in the same two-method shape as
 * GenManager$inner.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_t_translate.Provider$com$dc$angry$plugin_t_translate$TranslateService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_t_translate implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_t_translate$TranslateService()
        };
    }

}

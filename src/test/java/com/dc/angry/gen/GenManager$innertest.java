/*
 * Registers a test's fake instances as services: each entry of FAKES becomes one provider whose
 * single metadata uses the entry's key as service type and the empty path and extra. The map is
 * read when getServiceProviders runs, so a test must fill FAKES before the dispatcher asks for
 * providers. All lifecycle actions do nothing.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test module: registers each fake a test puts in FAKES (interface -> instance) under its interface. */
public class GenManager$innertest implements IGenManager {
    /**
     * A LinkedHashMap keeps the order in which a test puts its fakes, so the providers come out in
     * that order.
     */
    public static final Map<Class<?>, Object> FAKES = new LinkedHashMap<>();

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        List<IGenProvider> providers = new ArrayList<>();
        for (Map.Entry<Class<?>, Object> fake : FAKES.entrySet()) {
            providers.add(() -> {
                ServiceProviderMetadata metadata = new ServiceProviderMetadata();
                metadata.path = "";
                metadata.serviceType = fake.getKey();
                metadata.extra = "";
                // The getter is bound to the map entry, so it returns the entry's current value
                // each time it is called.
                metadata.serviceGetter = fake::getValue;
                metadata.initialType = InitialType.JUST;
                metadata.serviceFindings = new ArrayList<>();
                metadata.onLoadAction = (instance, config) -> {
                };
                metadata.onStartAction = instance -> {
                };
                metadata.onUnloadAction = instance -> {
                };
                return new ServiceProviderMetadata[]{metadata};
            });
        }
        return providers.toArray(new IGenProvider[0]);
    }
}

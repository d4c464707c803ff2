/*
 * Keeps service provider instances keyed by their metadata and runs each metadata's start or
 * unload callback over them. invokeOnce guards every callback with a static set of instance hash
 * codes, one set for each lifecycle pass, shared by all registries, so a given hash triggers each
 * pass's callback at most once in the process. The holder field exposes a ServiceHolderImpl owned
 * by this registry.
 */
package com.dc.angry.dispatcher.service;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceRegistry {

    /**
     * Static and never cleared here, so entries outlive any registry; instances with equal hash
     * codes count as the same one.
     */
    public static final Set<Integer> calledHashes = new HashSet<>();
    public static final Set<Integer> unloadedHashes = new HashSet<>();
    /**
     * Keyed by metadata, so registering the same metadata again replaces the earlier instance;
     * iteration order is unspecified.
     */
    public final Map<ServiceProviderMetadata, Object> providers = new HashMap<>();
    public final ServiceHolderImpl holder = new ServiceHolderImpl();

    public List<ServiceProviderMetadata> getMetadataList() {
        // Returns a copy, so changes to the list do not affect providers.
        return new ArrayList<>(providers.keySet());
    }

    public void register(ServiceProviderMetadata metadata, Object object) {
        providers.put(metadata, object);
    }

    // Runs the action at most once per instance hash code.
    public final void invokeOnce(
            Map.Entry<ServiceProviderMetadata, Object> entry,
            Action1<Object> action,
            Set<Integer> called
    ) {
        Object instance = entry.getValue();
        // A null action or a null instance returns without recording the hash, so a later pass can
        // still run for that instance.
        if (action == null || instance == null) {
            return;
        }
        if (called.contains(instance.hashCode())) {
            return;
        }
        called.add(instance.hashCode());
        action.call(instance);
    }

    public boolean containsProvider(Object instance) {
        // Compares values with equals and scans every entry.
        return providers.containsValue(instance);
    }

    public ServiceHolderImpl getHolder() {
        return holder;
    }

    public void onStartAll() {
        Set<Map.Entry<ServiceProviderMetadata, Object>> entrySet = providers.entrySet();
        for (Map.Entry<ServiceProviderMetadata, Object> entry : entrySet) {
            ServiceProviderMetadata metadata = entry.getKey();
            Action1<Object> onStartAction = metadata.onStartAction;
            invokeOnce(entry, onStartAction, calledHashes);
        }
    }

    public void unloadAll() {
        Set<Map.Entry<ServiceProviderMetadata, Object>> entrySet = providers.entrySet();
        for (Map.Entry<ServiceProviderMetadata, Object> entry : entrySet) {
            ServiceProviderMetadata metadata = entry.getKey();
            Action1<Object> onUnloadAction = metadata.onUnloadAction;
            invokeOnce(entry, onUnloadAction, unloadedHashes);
        }
    }
}

/*
 * Stores services as factories keyed by type and then by tag. It hands them out synchronously
 * through find and from, or asynchronously through findWithTask. When findWithTask is asked for a
 * type and tag with no factory yet, its task queues the await in pendingAwaits. A later register
 * reaches putFactory, which calls the new factory once and passes that instance to notifyPending,
 * which completes the queue and clears it. register wraps interface providers in a dynamic proxy
 * handled by ServiceInvocationHandler and stores a factory returning that same proxy, so every
 * lookup sees one object.
 */
package com.dc.angry.dispatcher.service;

import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.proxy.ServiceInvocationHandler;

import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceHolderImpl implements IServiceHolder {

    /**
     * Type → tag → factory; the inner map for a type is created on its first put.
     */
    public final Map<Type, Map<String, Func0<?>>> factories;
    /**
     * Type → tag → awaits still waiting for a factory under that pair.
     */
    public final Map<Type, Map<String, List<IAwait<Object>>>> pendingAwaits;

    public ServiceHolderImpl() {
        factories = new HashMap<>();
        pendingAwaits = new HashMap<>();
    }

    /**
     * Returns null for types that were never registered.
     */
    public final Map<String, Func0<?>> getFactories(Type type) {
        if (factories.containsKey(type)) {
            return factories.get(type);
        }
        return null;
    }

    public final void putFactory(Type type, String tag, Func0<Object> factory) {
        Map<String, Func0<?>> tagFactories = factories.get(type);
        if (tagFactories == null) {
            tagFactories = new HashMap<>();
            factories.put(type, tagFactories);
        }
        // The same type and tag replaces the earlier factory.
        tagFactories.put(tag, factory);
        // The factory is invoked here once, and this product is what queued awaiters receive.
        Object instance = factory.call();
        notifyPending(type, tag, instance);
    }


    // Completes the awaits queued by findWithTask before the service was registered.
    public final void notifyPending(Type type, String tag, Object object) {
        // Nothing queued for the type means there is nothing to complete.
        if (!pendingAwaits.containsKey(type)) {
            return;
        }
        Map<String, List<IAwait<Object>>> tagAwaits = pendingAwaits.get(type);
        if (tagAwaits == null || !tagAwaits.containsKey(tag)) {
            return;
        }
        List<IAwait<Object>> awaits = tagAwaits.get(tag);
        if (awaits == null) {
            return;
        }
        for (IAwait<Object> await : awaits) {
            await.onSuccess(object);
        }
        // Clearing leaves the list in place for reuse and ensures each await is completed only
        // once.
        awaits.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T find(Class<T> type, String tag) {
        T result = null;
        // Returns the factory's product, or null if the type or tag is unregistered.
        Map<String, Func0<?>> tagFactories = getFactories(type);
        if (tagFactories != null) {
            Func0<?> factory = tagFactories.get(tag);
            if (factory != null) {
                result = (T) factory.call();
            }
        }
        return result;
    }

    @Override
    public Object find(Type type, String tag) {
        Map<String, Func0<?>> tagFactories = getFactories(type);
        if (tagFactories != null) {
            // Like the Class overload, this returns the factory's product, or null for an unknown tag.
            Func0<?> factory = tagFactories.get(tag);
            if (factory != null) {
                return factory.call();
            }
        }
        return null;
    }

    @Override
    public ITask<Object> findWithTask(Class<?> type, String tag) {
        ITask<Object> task;
        Map<String, Func0<?>> tagFactories = getFactories(type);
        // No factory for the type: when the hook runs, it queues the await under type and tag for
        // a later putFactory to complete.
        if (tagFactories == null) {
            task = Tasker.empty().<Object>hookMap((__, await) -> {
                Map<String, List<IAwait<Object>>> tagAwaits = pendingAwaits.get(type);
                if (tagAwaits == null) {
                    tagAwaits = new HashMap<>();
                    pendingAwaits.put(type, tagAwaits);
                }
                List<IAwait<Object>> awaits = tagAwaits.get(tag);
                if (awaits == null) {
                    awaits = new ArrayList<>();
                    tagAwaits.put(tag, awaits);
                }
                awaits.add(await);
            }).toTask();
        } else {
            // Registered tag: the hook calls the factory and completes at once with its product.
            Func0<?> factory = tagFactories.get(tag);
            if (factory != null) {
                task = Tasker.empty().<Object>hookMap((__, output) -> {
                    Object instance = factory.call();
                    output.onSuccess(instance);
                }).toTask();
            } else {
                // Type known but tag absent: the await is queued the same way as for an unknown
                // type.
                task = Tasker.empty().<Object>hookMap((__, await) -> {
                    Map<String, List<IAwait<Object>>> tagAwaits = pendingAwaits.get(type);
                    if (tagAwaits == null) {
                        tagAwaits = new HashMap<>();
                        pendingAwaits.put(type, tagAwaits);
                    }
                    List<IAwait<Object>> awaits = tagAwaits.get(tag);
                    if (awaits == null) {
                        awaits = new ArrayList<>();
                        tagAwaits.put(tag, awaits);
                    }
                    awaits.add(await);
                }).toTask();
            }
        }
        return task;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Map<String, Func0<T>> from(Class<T> type) {
        // Builds a new map on each call; the entries are unchecked casts, so a wrong type surfaces
        // only when a factory's result is used.
        Map<String, Func0<T>> tagFactories = new HashMap<>();
        Map<String, Func0<?>> sources = getFactories(type);
        if (sources != null) {
            Set<Map.Entry<String, Func0<?>>> entrySet = sources.entrySet();
            for (Map.Entry<String, Func0<?>> entry : entrySet) {
                tagFactories.put(entry.getKey(), (Func0<T>) entry.getValue());
            }
        }
        return tagFactories;
    }

    @Override
    public List<String> getExtras(Type type) {
        List<String> extras = new ArrayList<>();
        if (factories.containsKey(type)) {
            Map<String, Func0<?>> serviceTags = factories.get(type);
            if (serviceTags != null) {
                extras.addAll(serviceTags.keySet());
            }
        }
        return extras;
    }

    @Override
    public Map<Type, List<String>> getTypeWithExtras() {
        Set<Type> types = factories.keySet();
        Map<Type, List<String>> extras = new HashMap<>();
        for (Type type : types) {
            List<String> tags = getExtras(type);
            // Types whose tag map exists but is empty are left out.
            if (tags.size() > 0) {
                extras.put(type, tags);
            }
        }
        return extras;
    }

    @Override
    public void register(Class<?> type, String tag, Object provider) {
        register((Type) type, tag, provider);
    }

    @Override
    public void register(Type type, String tag, final Object provider) {
        // Proxy can only implement interfaces, so other Types and concrete classes store the
        // provider directly.
        if (type instanceof Class<?>) {
            Class<?> tClass = (Class<?>) type;
            if (tClass.isInterface()) {
                ClassLoader loader = tClass.getClassLoader();
                ServiceInvocationHandler handler = new ServiceInvocationHandler(provider);
                // The proxy uses the interface's own class loader, and its calls go through
                // ServiceInvocationHandler, which holds the provider.
                Object proxy = Proxy.newProxyInstance(loader, new Class[]{tClass}, handler);
                putFactory(type, tag, () -> proxy);
                return;
            }
        }
        putFactory(type, tag, () -> provider);
    }

}

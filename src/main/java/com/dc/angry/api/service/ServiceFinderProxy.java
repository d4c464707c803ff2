/*
 * Holds one static IDispatcherService and routes every typed lookup through it, either to the
 * default container or to a named group's container, with an empty id when none is given.
 * setupServiceDispatcher must run before any lookup, since every finder reads that one shared
 * static field. revertService turns a dynamic proxy back into the object its handler holds.
 */
package com.dc.angry.api.service;

import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.utils.common.ExHandleUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ServiceFinderProxy {
    private static IDispatcherService dispatchService;

    /**
     * 静态方法
     **/
    public static <T> T findService(Class<T> target) {
        return findService(target, "");
    }

    public static <T> T findService(Class<T> target, String id) {
        // The container call sits inside the lambda given to ExHandleUtils.xNullCall, so
        // dispatchService is read only when that lambda runs, not when findService is entered.
        return ExHandleUtils.xNullCall(() -> dispatchService.getDefaultServiceContainer().find(target, id));
    }

    public static <T> T findService(String group, Class<T> target) {
        return findService(group, target, "");
    }

    public static <T> T findService(String group, Class<T> target, String id) {
        return ExHandleUtils.xNullCall(() -> dispatchService.getServiceContainerWithGroup(group).find(target, id));
    }

    public static Map<Type, List<String>> findServices() {
        return ExHandleUtils.xNullCall(() -> dispatchService.getDefaultServiceContainer().getTypeWithExtras());
    }

    public static IDispatcherService getServiceDispatcher() {
        return dispatchService;
    }

    public static <T> T revertService(Object serviceProxy) {
        try {
            InvocationHandler handler = Proxy.getInvocationHandler(serviceProxy);

            // Reads the handler's declared field named base by reflection; a non-proxy argument,
            // or a handler without that field, lands in the catch and yields null.
            Field baseField = handler.getClass().getDeclaredField("base");
            baseField.setAccessible(true);

            return (T) baseField.get(handler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setupServiceDispatcher(IDispatcherService dispatcher) {
        dispatchService = dispatcher;
    }
}

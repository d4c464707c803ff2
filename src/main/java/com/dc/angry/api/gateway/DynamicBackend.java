/*
 * Builds a dynamic proxy for an interface annotated with ServicePath so that each method call
 * becomes a gateway request. The service path comes from the interface and the HTTP path from the
 * method's HttpPath, or "" if absent. The first argument is serialized to JSON as the body, and
 * the request is passed through IGatewayService.distribute. The reply body is parsed into the
 * first type argument of the method's return type, and the result is returned as a task. One entry
 * point finds the gateway service on its own, while the other wraps a given gateway in an
 * IBackendService.
 */
package com.dc.angry.api.gateway;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.Objects;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

public class DynamicBackend {
    private static IGatewayService mGatewayService;

    /**
     * Looked up lazily and kept once non-null. A null lookup result is retried on the next call.
     */
    private static IGatewayService gatewayService() {
        if (mGatewayService == null)
            mGatewayService = ServiceFinderProxy.findService(IGatewayService.class);
        return mGatewayService;
    }

    public static <T> T getRemoteService(Class<T> tClass) {
        // Fails with NullPointerException at proxy creation, not at call time, if the interface
        // lacks ServicePath.
        String path = Objects.requireNonNull(tClass.getAnnotation(ServicePath.class)).value();
        ClassLoader classLoader = tClass.getClassLoader();

        InvocationHandler handler = (proxy, method, args) -> {
            HttpPath httpPath = method.getAnnotation(HttpPath.class);
            String httpPathStr = httpPath == null ? "" : httpPath.value();

            Tasker begin = Tasker.empty().map(o -> {
                IBaseGatewayService.GatewayRequestInfo requestInfo = new IBaseGatewayService.GatewayRequestInfo();
                requestInfo.servicePath = path;
                requestInfo.httpPath = httpPathStr;
                // Only args[0] is sent. Proxied methods need at least one parameter, and any
                // further arguments are ignored.
                requestInfo.setBody(JSON.toJSONString(args[0]));
                return requestInfo;
            });
            // gatewayService() is evaluated each time a proxied method runs. The return type must
            // be parameterized, because its first type argument drives parsing. For example, a
            // return type of ITask<UserInfo> makes the body parse as UserInfo.
            Tasker map = Tasker.from(begin.taskMap((Func1<ITask, IBaseGatewayService.GatewayRequestInfo>) gatewayService()::distribute).toTask()).map(requestInfo -> JSON.parseObject(((IBaseGatewayService.GatewayRespondInfo) requestInfo).body, ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]));
            return map.toTask();
        };

        Object o = Proxy.newProxyInstance(classLoader, new Class[]{tClass}, handler);
        return (T) o;
    }

    /**
     * Same proxy behaviour as above, but it uses the supplied gateway instead of the lazily found
     * one. Each getService call builds a new proxy.
     */
    public static IBackendService getRemoteService(IGatewayService gatewayService) {
        return new IBackendService() {
            @Override
            public <T> T getService(Class<T> tClass) {
                String path = Objects.requireNonNull(tClass.getAnnotation(ServicePath.class)).value();
                // The loader of this anonymous class is used here, not tClass's as in the static
                // variant. tClass must be visible from this loader.
                ClassLoader classLoader = getClass().getClassLoader();

                InvocationHandler handler = (proxy, method, args) -> {
                    HttpPath httpPath = method.getAnnotation(HttpPath.class);
                    String httpPathStr = httpPath == null ? "" : httpPath.value();

                    Tasker begin = Tasker.empty().map(o -> {
                        IBaseGatewayService.GatewayRequestInfo requestInfo = new IBaseGatewayService.GatewayRequestInfo();
                        requestInfo.servicePath = path;
                        requestInfo.httpPath = httpPathStr;
                        requestInfo.setBody(JSON.toJSONString(args[0]));
                        return requestInfo;
                    });
                    Tasker map = Tasker.from(begin.taskMap((Func1<ITask, IBaseGatewayService.GatewayRequestInfo>) gatewayService::distribute).toTask()).map(requestInfo -> JSON.parseObject(((IBaseGatewayService.GatewayRespondInfo) requestInfo).body, ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]));
                    return map.toTask();
                };

                Object o = Proxy.newProxyInstance(classLoader, new Class[]{tClass}, handler);
                return (T) o;
            }
        };
    }
}

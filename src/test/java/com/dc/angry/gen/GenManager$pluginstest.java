/*
 * Registers a single dynamic proxy as both IGatewayService and IGatewayInnerService, so a test can
 * see every request sent to the gateway. A distribute call with one argument is stored in the
 * shared requests list and answered with a successful task. Any other method that returns a task
 * fails with an IOException, boolean methods return false, and everything else returns null.
 * config rewrites a config asset so that this module receives the gateway module's settings, and
 * it drops three other modules.
 */
package com.dc.angry.gen;

import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A test module standing in for the gateway module: distribute records each request (servicePath, httpPath, body)
 * and answers the anti-addiction paths from {@link #allowToPlayReply}; other calls answer nothing.
 */
public class GenManager$pluginstest implements IGenManager {
    /**
     * The proxy and the tests share this list, so it is synchronized, and iterating it needs its
     * lock. Each entry holds the servicePath, the httpPath and the body decoded as UTF-8.
     */
    public static final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Marked volatile so that a reply set on the test thread is visible on whatever thread the
     * proxy runs on.
     */
    public static volatile String allowToPlayReply = "{\"code\":0,\"info\":\"ok\",\"data\":{\"left_time\":240,\"online_time\":3360}}";

    private static final Object GATEWAY = Proxy.newProxyInstance(IGatewayService.class.getClassLoader(),
            new Class<?>[]{IGatewayService.class, IGatewayInnerService.class}, (proxy, method, args) -> {
                if (method.getName().equals("distribute") && args.length == 1) {
                    GatewayRequestInfo info = (GatewayRequestInfo) args[0];
                    requests.add(new String[]{info.servicePath, info.httpPath, new String(info.getBodyByte(), StandardCharsets.UTF_8)});
                    GatewayRespondInfo respond = new GatewayRespondInfo();
                    // The reply is chosen by httpPath. A path containing "IsUserAllowToPlay" gets
                    // the current allowToPlayReply, and any other distributed path gets the fixed
                    // "registered" body.
                    respond.body = info.httpPath.contains("IsUserAllowToPlay") ? allowToPlayReply : "{\"code\":0,\"data\":\"registered\"}";
                    return Tasker.success(respond);
                }
                // Failing task-returning methods with an error gives callers an answer instead of
                // a null task.
                if (method.getReturnType() == ITask.class) {
                    return Tasker.error(new IOException("no gateway in this test"));
                }
                // A proxy handler must not return null for a primitive boolean, because unboxing
                // null throws NullPointerException there. Other return types get null.
                return method.getReturnType() == boolean.class ? false : null;
            });

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // One provider yields two metadata entries. Both getters return the same GATEWAY object,
        // so looking up either interface reaches the same recorder.
        return new IGenProvider[]{() -> new ServiceProviderMetadata[]{metadata(IGatewayService.class), metadata(IGatewayInnerService.class)}};
    }

    private static ServiceProviderMetadata metadata(Class<?> type) {
        return new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = type;
                extra = "";
                serviceGetter = () -> GATEWAY;
                initialType = InitialType.JUST;
                serviceFindings = new ArrayList<>();
            }
        };
    }

    /** The config asset with this module in place of the gateway module (same config), without the modules not under test. */
    public static String config(String asset) {
        com.alibaba.fastjson.JSONObject config = com.alibaba.fastjson.JSON.parseObject(asset, com.alibaba.fastjson.parser.Feature.OrderedField);
        // remove returns the gateway module's entry, or null if the asset has none. That entry is
        // then stored under "pluginstest".
        Object gatewayConfig = config.remove("plugin_gateway_tcp");
        for (String module : new String[]{"plugin_log", "plugin_t_translate", "plugin_extra_splash"}) {
            config.remove(module);
        }
        // keeps the gateway module's keys, which inner services read
        config.put("pluginstest", gatewayConfig);
        // Because parsing used OrderedField, the remaining modules keep their order from the asset
        // in the output text.
        return config.toJSONString();
    }
}

package com.dc.angry.gen;

import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.ILogInnerService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$NetService;
import com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$AndroidService;
import com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$DCRemoteService;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import standin.server.GameServer;

/**
 * A test module for the translate and splash plugins: the Android, net and remote-config services of
 * inner; a gateway that hands each request to the stand-in game server in this process (a Gw-Code
 * other than 1 fails the request); a package service answering gameId/appKey; and a log service that
 * records each event (in place of plugin_log).
 */
public class GenManager$mediatest implements IGenManager {
    /**
     * Volatile and replaceable, so a test can swap in a server with other handlers; distribute
     * reads it on every request.
     */
    public static volatile GameServer server = new GameServer();
    /**
     * Returned by every getGameId call, so a test can change the game id between runs.
     */
    public static volatile String gameId = "100";
    /** servicePath/httpPath of each gateway request */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** eventType, eventId, extra of each event */
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // One handler serves every faked interface, so a method name such as distribute is handled
        // the same on whichever type declares it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "distribute":
                    GatewayRequestInfo info = (GatewayRequestInfo) a[0];
                    requests.add(info.servicePath + "/" + info.httpPath);
                    // The request is marked as HTTPS and carries the caller's header map and body
                    // decoded as UTF-8.
                    GameServer.Reply reply = server.answer(new GameServer.Request("HTTPS", info.servicePath, info.httpPath,
                            info.header, new String(info.getBodyByte(), StandardCharsets.UTF_8)));
                    // For example a reply with Gw-Code "404" and Gw-Info "not found" fails the
                    // task with "Gw-Code 404: not found"; a missing Gw-Code fails too.
                    if (!"1".equals(reply.headers.get("Gw-Code"))) {
                        return Tasker.error(new IOException("Gw-Code " + reply.headers.get("Gw-Code") + ": " + reply.headers.get("Gw-Info")));
                    }
                    GatewayRespondInfo respond = new GatewayRespondInfo();
                    respond.body = reply.body;
                    return Tasker.success(respond);
                case "getGameId":
                    return gameId;
                case "event":
                    events.add(a);
                    return null;
                case "registerInitCallback":
                    ((Function1<ILogService, Integer>) a[0]).invoke(fake(ILogService.class, answers));
                    return null;
                default:
                    // Names missing from answers give null, so only getAppKey returns a value,
                    // "demo_app_key".
                    return m.getReturnType() == boolean.class ? false : answers.get(m.getName());
            }
        });
    }

    private static IGenProvider provide(Class<?>... types) {
        return () -> Arrays.stream(types).map(type -> {
            // Each type gets its own provider and answers map.
            InstanceProvider<?> provider = new InstanceProvider<>(() -> fake(type, new HashMap<String, Object>() {{
                put("getAppKey", "demo_app_key");
            }}));
            return new ServiceProviderMetadata() {
                {
                    path = "";
                    serviceType = type;
                    extra = "";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = new ArrayList<>();
                }
            };
        }).toArray(ServiceProviderMetadata[]::new);
    }

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // The fake provider covers gateway, gateway inner, package, package inner and log inner;
        // the services of inner come from their own providers.
        return new IGenProvider[]{new Provider$com$dc$angry$inner$service$internal$AndroidService(),
                new Provider$com$dc$angry$inner$service$external$NetService(),
                new Provider$com$dc$angry$inner$service$internal$DCRemoteService(),
                provide(IGatewayService.class, IGatewayInnerService.class, IPackageService.class, IPackageInnerService.class,
                        ILogInnerService.class)};
    }
}

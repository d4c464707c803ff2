/*
 * Stands up a module with the real Android service provider and a proxy IGatewayService whose
 * distribute records each request into requests. While failing is set, distribute answers with an
 * IOException task; otherwise it answers with an empty GatewayRespondInfo. Tests read requests
 * after driving the code that uploads through the gateway.
 */
package com.dc.angry.gen;

import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$AndroidService;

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
 * A test module with the Android service and, standing in for the gateway, a recorder of each request
 * that fails while failing is set.
 */
public class GenManager$logtest implements IGenManager {
    /** servicePath, httpPath, body, Is-Test header */
    public static final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because tests flip it on their own thread while requests may be sent from another.
     */
    public static volatile boolean failing;

    /** distribute records and answers; the other members answer nothing. */
    static IGatewayService gateway() {
        // Methods other than distribute return false where the return type is boolean and null
        // otherwise.
        return (IGatewayService) Proxy.newProxyInstance(IGatewayService.class.getClassLoader(), new Class<?>[]{IGatewayService.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("distribute")) {
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                    // The Is-Test header is read from info.header and stored as null when absent.
                    GatewayRequestInfo info = (GatewayRequestInfo) args[0];
                    requests.add(new String[]{info.servicePath, info.httpPath,
                            new String(info.getBodyByte(), StandardCharsets.UTF_8), info.header.get("Is-Test")});
                    // Either branch returns a finished task, so callers see the result without
                    // waiting on any network.
                    return failing ? Tasker.error(new IOException("upload refused")) : Tasker.success(new GatewayRespondInfo());
                });
    }

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        InstanceProvider provider = new InstanceProvider<>(GenManager$logtest::gateway);
        // The gateway metadata sets no load, start or unload actions, unlike the other test
        // modules.
        return new IGenProvider[]{new Provider$com$dc$angry$inner$service$internal$AndroidService(), () -> new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IGatewayService.class;
                extra = "";
                serviceGetter = provider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = new ArrayList<>();
            }
        }}};
    }
}

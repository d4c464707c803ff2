/*
 * Contributes the providers of the plugin_gateway_tcp module (the gateway service and its network
 * diagnosis) and declares no service routes, in the same two-method shape as GenManager$inner.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.gateway.Provider$com$dc$angry$gateway$GatewayServiceImpl;
import com.dc.angry.gateway.Provider$com$dc$angry$gateway$NetworkDiagnosisService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_gateway_tcp implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$gateway$GatewayServiceImpl(),
                new Provider$com$dc$angry$gateway$NetworkDiagnosisService()
        };
    }

}

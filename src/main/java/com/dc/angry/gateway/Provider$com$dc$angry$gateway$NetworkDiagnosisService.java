/*
 * Registers NetworkDiagnosisService with the service framework under INetworkDiagnosisService, a
 * singleton that finds no other service and reads the "plugin_gateway_tcp" config (the gateway's
 * routes) into onServiceLoad.
 */
package com.dc.angry.gateway;

import com.dc.angry.abstraction.gateway.BaseGatewayService;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;

public class Provider$com$dc$angry$gateway$NetworkDiagnosisService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // The InstanceProvider builds the service from the constructor reference, and
        // serviceGetter goes through this one provider.
        final InstanceProvider<NetworkDiagnosisService> instanceProvider = new InstanceProvider<>(NetworkDiagnosisService::new);
        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = INetworkDiagnosisService.class;
                        extra = "";
                        serviceGetter = instanceProvider::getSingleTon;
                        initialType = InitialType.JUST;
                        serviceFindings = new ArrayList<>();
                        // The section is read with m.read and passed straight in; onServiceLoad
                        // accepts a null result by loading no routes.
                        onLoadAction = (o, m) -> ((NetworkDiagnosisService) o).onServiceLoad(m.read("plugin_gateway_tcp", BaseGatewayService.Config.class));
                        // The casts are needed because the actions receive the service as Object;
                        // both of these hooks are empty in the service.
                        onStartAction = o -> ((NetworkDiagnosisService) o).onServiceStart();
                        onUnloadAction = o -> ((NetworkDiagnosisService) o).onServiceUnload();
                    }
                },
        };
    }
}

/*
 * Registers GatewayServiceImpl with the service framework under both IGatewayService and
 * IGatewayInnerService. Both entries share one singleton provider, so both interfaces reach the
 * same object and state. The finders list tells the framework which services to inject into which
 * fields. Each entry also wires the lifecycle: it reads the "plugin_gateway_tcp" config into
 * onServiceLoad, then calls start and unload.
 */
package com.dc.angry.gateway;

import com.dc.angry.abstraction.gateway.BaseGatewayService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$gateway$GatewayServiceImpl implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // One provider is shared by both entries, so getSingleTon returns the same instance
        // whichever interface is asked for.
        final InstanceProvider<GatewayServiceImpl> instanceProvider = new InstanceProvider<>(GatewayServiceImpl::new);
        final List<ServiceFindingMetadata> finders = new ArrayList<>();

        // Each finder pairs a service interface with a setter that takes the instance and the
        // found value and stores it in one field. Path and extra are empty.
        finders.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", o -> value -> ((GatewayServiceImpl) o).mPackageInnerService = value));
        finders.add(ServiceFindingMetadata.create("", IDeviceService.class, "", o -> value -> ((GatewayServiceImpl) o).mDeviceService = value));
        finders.add(ServiceFindingMetadata.create("", IAndroidService.class, "", o -> value -> ((GatewayServiceImpl) o).mAndroidService = value));
        finders.add(ServiceFindingMetadata.create("", IMigrateDataHelper.class, "", o -> value -> ((GatewayServiceImpl) o).mMigrateDataHelper = value));
        finders.add(ServiceFindingMetadata.create("", IDCEventManagerService.class, "", o -> value -> ((GatewayServiceImpl) o).dcEventManagerService = value));
        finders.add(ServiceFindingMetadata.create("", IGameGatewayInnerService.class, "", o -> value -> ((GatewayServiceImpl) o).mGameGatewayInnerService = value));
        finders.add(ServiceFindingMetadata.create("", IPushInnerService.class, "", o -> value -> ((GatewayServiceImpl) o).mIPushInnerService = value));
        finders.add(ServiceFindingMetadata.create("", INetworkDiagnosisService.class, "", o -> value -> ((GatewayServiceImpl) o).mNetworkDiagnosisService = value));

        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = IGatewayService.class;
                        extra = "";
                        // The getter returns the shared singleton instead of building a new object
                        // on each request.
                        serviceGetter = instanceProvider::getSingleTon;
                        initialType = InitialType.JUST;
                        serviceFindings = finders;
                        // Casts the instance and reads the same config key and class that the
                        // second entry uses, so both entries load identical settings.
                        onLoadAction =  (o, m) -> ((GatewayServiceImpl)o).onServiceLoad(m.read("plugin_gateway_tcp",BaseGatewayService.Config.class));
                        onStartAction = o -> ((GatewayServiceImpl)o).onServiceStart();
                        onUnloadAction = o -> ((GatewayServiceImpl)o).onServiceUnload();
                    }
                },
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = IGatewayInnerService.class;
                        extra = "";
                        serviceGetter = instanceProvider::getSingleTon;
                        initialType = InitialType.JUST;
                        serviceFindings = finders;
                        // Same hooks and config key as the first entry, since both entries point
                        // at the same instance.
                        onLoadAction =  (o, m) -> ((GatewayServiceImpl)o).onServiceLoad(m.read("plugin_gateway_tcp",BaseGatewayService.Config.class));
                        onStartAction = o -> ((GatewayServiceImpl)o).onServiceStart();
                        onUnloadAction = o -> ((GatewayServiceImpl)o).onServiceUnload();
                    }
                },
        };
    }
}

/*
 * Registers GooglePayService as the IPayService under the "google" extra, a singleton with nothing
 * injected; on load it reads the "abstraction" config section as GooglePayService.Config.
 */
package com.dc.angry.abstraction.impl.pay;

import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;

/**
 * Gives the registry one metadata entry, for GooglePayService.
 */
public class Provider$com$dc$angry$abstraction$impl$pay$GooglePayService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // serviceGetter hands out instances through this one provider's getSingleTon.
        final InstanceProvider instanceProvider = new InstanceProvider<>(GooglePayService::new);
        // The anonymous subclass fills the metadata fields in its instance initializer.
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IPayService.class;
                extra = "google";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                // An empty list, so nothing is injected into the service.
                serviceFindings = new ArrayList<>();
                // Reads the "abstraction" section as Config. onServiceLoad keeps its product_map,
                // or an empty map when the config or map is null.
                onLoadAction = (o, configManager) -> ((GooglePayService) o).onServiceLoad(configManager.read("abstraction", GooglePayService.Config.class));
                // Builds the delegate only when products were configured.
                onStartAction = o -> ((GooglePayService) o).onServiceStart();
                onUnloadAction = o -> ((GooglePayService) o).onServiceUnload();
            }
        }};
    }
}

/*
 * Exposes AccountService as IAccountService through a single entry. The entry's getter goes
 * through one InstanceProvider built from AccountService::new, and it lists four dependencies to
 * be written into the instance's fields. Each finding pairs a lookup key (a path string, a service
 * type and an extra string) with a curried setter. Given the service instance, the setter returns
 * a consumer that assigns the found dependency to one field. The load hook passes whatever
 * configManager reads to onServiceLoad, and the start and unload hooks forward straight to the
 * instance.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$AccountService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // The getter below reaches AccountService only through this provider, so the constructor
        // is invoked via the factory and never directly here.
        final InstanceProvider instanceProvider = new InstanceProvider<>(AccountService::new);
        List findings = new ArrayList<>();
        // Setter chain: instance -> dependency -> field assignment. The cast means a
        // ClassCastException if anything other than an AccountService is passed in as the
        // instance.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> mAndroidService -> ((AccountService) instance).mAndroidService = mAndroidService));
        findings.add(ServiceFindingMetadata.create("", IUserService.class, "", instance -> mUserService -> ((AccountService) instance).mUserService = mUserService));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", instance -> mDeviceService -> ((AccountService) instance).mDeviceService = mDeviceService));
        // This is the only lookup in this entry with a non-empty path, "helper/login". The other
        // three use "".
        findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", instance -> mLoginHelper -> ((AccountService) instance).mLoginHelper = mLoginHelper));

        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IAccountService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // The config is read with key "" and type Object.class, so onServiceLoad receives
                // an untyped value and must do its own casting.
                onLoadAction = (serviceInstance, configManager) -> {
                    ((AccountService) serviceInstance).onServiceLoad(configManager.read("", Object.class));
                };
                onStartAction = serviceInstance -> {
                    ((AccountService) serviceInstance).onServiceStart();
                };
                onUnloadAction = serviceInstance -> {
                    ((AccountService) serviceInstance).onServiceUnload();
                };
            }
        };


        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0
        };
    }

}

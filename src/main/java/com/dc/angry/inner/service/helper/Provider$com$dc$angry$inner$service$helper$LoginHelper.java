/*
 * Registers LoginHelper under ILoginHelper at path helper/login. Its findings inject IUserService
 * and IPackageInnerService, and its lifecycle actions forward to the helper, with the load action
 * parsing the account_system config into LoginHelper.Config.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$LoginHelper implements IGenProvider {
    public Provider$com$dc$angry$inner$service$helper$LoginHelper() {
    }

    @Override
    public ServiceProviderMetadata[] init() {
        // Every serviceGetter call goes through this one InstanceProvider and its getSingleTon,
        // which builds LoginHelper through the lambda.
        final InstanceProvider instanceProvider = new InstanceProvider(() -> {
            return new LoginHelper();
        });
        List<ServiceFindingMetadata> findings = new ArrayList();
        // Each finding pairs a path, a type and an extra with a factory. Given the LoginHelper
        // instance, the factory returns a setter that stores the found host in the matching field.
        findings.add(ServiceFindingMetadata.create("", IUserService.class, "", (service) -> {
            return (host) -> {
                ((LoginHelper)service).userService = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", (service) -> {
            return (host) -> {
                ((LoginHelper)service).packageInnerService = host;
            };
        }));


        final Provider$com$dc$angry$inner$service$helper$LoginHelper $this = this;
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                // Must match the path in the MigrateDataHelper provider's ILoginHelper finding,
                // which looks this service up by helper/login.
                this.path = "helper/login";
                this.serviceType = ILoginHelper.class;
                this.extra = "";
                this.serviceGetter = () -> {
                    return instanceProvider.getSingleTon();
                };
                this.initialType = InitialType.JUST;
                this.serviceFindings = findings;
                // onServiceLoad stores this Config and creates the edition helper, so login calls
                // made before the load action find null fields.
                this.onLoadAction = (service, configManager) -> {
                    ((LoginHelper)service).onServiceLoad(configManager.read("account_system", LoginHelper.Config.class));
                };
                this.onStartAction = (service) -> {
                    ((LoginHelper)service).onServiceStart();
                };
                this.onUnloadAction = (service) -> {
                    ((LoginHelper)service).onServiceUnload();
                };
            }
        }};
    }
}

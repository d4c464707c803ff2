/*
 * Registers PayHelper under IPayHelper at path helper/pay and injects six services into its
 * fields: gateway inner, package, package inner, device, account and user. The public
 * IPackageService and the internal IPackageInnerService are separate findings that land in
 * separate fields. Lifecycle actions forward to PayHelper, and the load action passes config read
 * under an empty key as Object.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$PayHelper implements IGenProvider {
    public Provider$com$dc$angry$inner$service$helper$PayHelper() {
    }

    @Override
    public ServiceProviderMetadata[] init() {
        // serviceGetter always goes through this InstanceProvider's getSingleTon, which builds
        // PayHelper from this lambda.
        final InstanceProvider instanceProvider = new InstanceProvider(() -> {
            return new PayHelper();
        });
        List<ServiceFindingMetadata> findings = new ArrayList();
        // Each factory takes the PayHelper instance and returns a setter that stores the found
        // host. Path and extra are empty here, unlike the helper/login lookup in the
        // MigrateDataHelper provider.
        findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", (service) -> {
            return (host) -> {
                ((PayHelper)service).gatewayService = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", (service) -> {
            return (host) -> {
                ((PayHelper)service).packageService = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", (service) -> {
            return (host) -> {
                ((PayHelper)service).packageInnerService = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", (service) -> {
            return (host) -> {
                ((PayHelper)service).deviceService = host;
            };
        }));
        // This injects the external IAccountService. PayHelper gets no ILoginHelper finding, while
        // MigrateDataHelper does.
        findings.add(ServiceFindingMetadata.create("", IAccountService.class, "", (service) -> {
            return (host) -> {
                ((PayHelper)service).accountService = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IUserService.class, "", (service) -> {
            return (host) -> {
                ((PayHelper)service).userService = host;
            };
        }));


        final Provider$com$dc$angry$inner$service$helper$PayHelper $this = this;
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                // helper/pay is the path under which this service is registered, as helper/login
                // is for LoginHelper.
                this.path = "helper/pay";
                this.serviceType = IPayHelper.class;
                this.extra = "";
                this.serviceGetter = () -> {
                    return instanceProvider.getSingleTon();
                };
                this.initialType = InitialType.JUST;
                this.serviceFindings = findings;
                // The config is read under an empty key as a plain Object, with no typed config
                // class.
                this.onLoadAction = (service, configManager) -> {
                    ((PayHelper)service).onServiceLoad(configManager.read("", Object.class));
                };
                this.onStartAction = (service) -> {
                    ((PayHelper)service).onServiceStart();
                };
                this.onUnloadAction = (service) -> {
                    ((PayHelper)service).onServiceUnload();
                };
            }
        }};
    }
}

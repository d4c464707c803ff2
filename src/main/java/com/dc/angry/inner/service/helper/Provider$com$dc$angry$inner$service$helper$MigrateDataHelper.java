/*
 * Registers MigrateDataHelper under IMigrateDataHelper with an empty path and injects six services
 * into its fields: monitor, device, package inner, login helper, user and event DAO. Each finding
 * gives a factory that receives the MigrateDataHelper instance and returns a setter for the found
 * host. The load action reads config under an empty key as Object, and the start and unload
 * actions forward to the matching lifecycle methods.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$MigrateDataHelper implements IGenProvider {
    public Provider$com$dc$angry$inner$service$helper$MigrateDataHelper() {
    }

    @Override
    public ServiceProviderMetadata[] init() {
        // serviceGetter always goes through this InstanceProvider's getSingleTon, which builds the
        // helper from this lambda.
        final InstanceProvider instanceProvider = new InstanceProvider(() -> {
            return new MigrateDataHelper();
        });
        List<ServiceFindingMetadata> findings = new ArrayList();
        // Path and extra are empty, so only the type distinguishes this finding from the others
        // here.
        findings.add(ServiceFindingMetadata.create("", IDcMonitor.class, "", (service) -> {
            return (host) -> {
                ((MigrateDataHelper)service).monitor = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", (service) -> {
            return (host) -> {
                ((MigrateDataHelper)service).deviceService = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", (service) -> {
            return (host) -> {
                ((MigrateDataHelper)service).packageInnerService = host;
            };
        }));
        // The only finding in this list with a path. helper/login is the path the LoginHelper
        // provider registers under ILoginHelper, so this finding resolves to LoginHelper.
        findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", (service) -> {
            return (host) -> {
                ((MigrateDataHelper)service).loginHelper = host;
            };
        }));
        findings.add(ServiceFindingMetadata.create("", IUserService.class, "", (service) -> {
            return (host) -> {
                ((MigrateDataHelper)service).userService = host;
            };
        }));
        // Uses an empty path, matching the empty path under which the EventDaoHelper provider
        // registers IEventDaoHelper.
        findings.add(ServiceFindingMetadata.create("", IEventDaoHelper.class, "", (service) -> {
            return (host) -> {
                ((MigrateDataHelper)service).eventDaoHelper = host;
            };
        }));


        final Provider$com$dc$angry$inner$service$helper$MigrateDataHelper $this = this;
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                this.path = "";
                this.serviceType = IMigrateDataHelper.class;
                this.extra = "";
                this.serviceGetter = () -> {
                    return instanceProvider.getSingleTon();
                };
                this.initialType = InitialType.JUST;
                this.serviceFindings = findings;
                // No typed config class is given to this helper; the value is read under an empty
                // key as a plain Object.
                this.onLoadAction = (service, configManager) -> {
                    ((MigrateDataHelper)service).onServiceLoad(configManager.read("", Object.class));
                };
                this.onStartAction = (service) -> {
                    ((MigrateDataHelper)service).onServiceStart();
                };
                this.onUnloadAction = (service) -> {
                    ((MigrateDataHelper)service).onServiceUnload();
                };
            }
        }};
    }
}

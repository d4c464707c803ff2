/*
 * Registers EventDaoHelper under IEventDaoHelper with an empty path. Lookups go through one
 * InstanceProvider, a single finding injects IAndroidService, and the load, start and unload
 * actions forward to the matching lifecycle methods.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$EventDaoHelper implements IGenProvider {
    public Provider$com$dc$angry$inner$service$helper$EventDaoHelper() {
    }

    @Override
    public ServiceProviderMetadata[] init() {
        // serviceGetter always goes through this InstanceProvider's getSingleTon, which builds the
        // helper from this lambda.
        final InstanceProvider instanceProvider = new InstanceProvider(() -> {
            return new EventDaoHelper();
        });
        List<ServiceFindingMetadata> findings = new ArrayList();
        // The factory takes the EventDaoHelper instance and returns a setter for the found host.
        // androidService must be set before onStartAction runs, because that action subscribes
        // through it.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", (service) -> {
            return (host) -> {
                ((EventDaoHelper)service).androidService = host;
            };
        }));


        final Provider$com$dc$angry$inner$service$helper$EventDaoHelper $this = this;
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                // This empty path is the one the IEventDaoHelper finding in the MigrateDataHelper
                // provider uses.
                this.path = "";
                this.serviceType = IEventDaoHelper.class;
                this.extra = "";
                this.serviceGetter = () -> {
                    return instanceProvider.getSingleTon();
                };
                this.initialType = InitialType.JUST;
                this.serviceFindings = findings;
                // Reads config under an empty key as a plain Object, which
                // EventDaoHelper.onServiceLoad ignores.
                this.onLoadAction = (service, configManager) -> {
                    ((EventDaoHelper)service).onServiceLoad(configManager.read("", Object.class));
                };
                this.onStartAction = (service) -> {
                    ((EventDaoHelper)service).onServiceStart();
                };
                this.onUnloadAction = (service) -> {
                    ((EventDaoHelper)service).onServiceUnload();
                };
            }
        }};
    }
}

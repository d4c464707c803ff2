/*
 * A provider entry for AKLogger. init builds one InstanceProvider so that every lookup shares a
 * single AKLogger, declares the IAndroidService dependency, and returns both in a single metadata
 * entry.
 */
package com.dc.angry.abstraction.impl.log;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$abstraction$impl$log$AKLogger implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider<AKLogger> provider = new InstanceProvider<>(AKLogger::new);
        final List findings = new ArrayList();
        // The finding turns an AKLogger instance into a setter that stores the found
        // IAndroidService in its androidService field, which onServiceStart relies on.
        findings.add(
                ServiceFindingMetadata.create(
                        "",
                        IAndroidService.class,
                        "",
                        $ ->
                                androidService ->
                                        ((AKLogger) $).androidService = androidService));
        return new ServiceProviderMetadata[] {
            new Provider$com$dc$angry$abstraction$impl$log$AKLogger$1(this, provider, findings)
        };
    }
}

/*
 * Metadata that describes AKLogger to the service framework. It publishes the logger as
 * IThirdSdkService, gets the instance from the shared InstanceProvider singleton, initializes it
 * with InitialType.JUST and routes the framework's load, start and unload hooks to the matching
 * AKLogger methods. The findings list carries the dependency injections to run on the instance.
 */
package com.dc.angry.abstraction.impl.log;

import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.List;

class Provider$com$dc$angry$abstraction$impl$log$AKLogger$1 extends ServiceProviderMetadata {
    final Provider$com$dc$angry$abstraction$impl$log$AKLogger outer;
    final InstanceProvider provider;
    final List findings;

    public Provider$com$dc$angry$abstraction$impl$log$AKLogger$1(
            Provider$com$dc$angry$abstraction$impl$log$AKLogger outer,
            InstanceProvider instanceProvider,
            List findingList) {
        super();
        this.outer = outer;
        this.provider = instanceProvider;
        this.findings = findingList;
        this.path = "";
        this.serviceType = IThirdSdkService.class;
        this.extra = "";
        this.serviceGetter = () -> instanceProvider.getSingleTon();
        this.initialType = InitialType.JUST;
        this.serviceFindings = findingList;
        // The load payload is read under the empty key as a plain Object and passed to
        // onServiceLoad.
        this.onLoadAction = (s, arg) -> ((AKLogger) s).onServiceLoad(arg.read("", java.lang.Object.class));
        this.onStartAction = $ -> ((AKLogger) $).onServiceStart();
        this.onUnloadAction = $ -> ((AKLogger) $).onServiceUnload();
    }
}

/*
 * Registers SplashService with the service framework by describing it as metadata rather than
 * wiring it directly. init builds one ServiceProviderMetadata that exposes the service under
 * ISplashService and obtains instances through an InstanceProvider wrapping the constructor. It
 * also lists four dependencies whose setters inject collaborators into fields of SplashService.
 * The load, start and unload hooks cast the framework-supplied instance back to SplashService and
 * forward to its own lifecycle methods. The load hook first reads the service's settings under the
 * plugin_extra_splash key.
 */
package com.dc.angry.splash;

import com.dc.angry.api.service.external.INetService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.ISplashService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCRemoteService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$splash$SplashService implements IGenProvider{

    @Override
    public ServiceProviderMetadata[] init() {
        //实例提供的实现
        final InstanceProvider instanceProvider = new InstanceProvider(()->new SplashService());
        // Each finder pairs a service interface with a curried setter: given the SplashService
        // instance, it returns a consumer that stores the found service into the matching field,
        // so injection needs no reflection.
        final List<ServiceFindingMetadata> finders = new ArrayList<>();
        finders.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance ->(IAndroidService  it)->{
            ((SplashService)instance).mAndroidService=it;
        }));

        finders.add(ServiceFindingMetadata.create("", IPackageService.class, "", instance ->(IPackageService  it)->{
            ((SplashService)instance).mPackageService=it;
        }));

        finders.add(ServiceFindingMetadata.create("", IDCRemoteService.class, "", instance ->(IDCRemoteService  it)->{
            ((SplashService)instance).mRemoteService=it;
        }));

        finders.add(ServiceFindingMetadata.create("", INetService.class, "", instance ->(INetService  it)->{
            ((SplashService)instance).mNetService=it;
        }));



        // Double-brace initialisation: an anonymous subclass whose instance initialiser assigns
        // the inherited metadata fields.
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata(){{
            path="";
            serviceType= ISplashService.class;
            extra="";
            // Instances come from getSingleTon of the one InstanceProvider built above, so every
            // lookup goes through that provider instead of calling the SplashService constructor.
            serviceGetter=instanceProvider::getSingleTon;
            initialType= InitialType.JUST;
            serviceFindings=finders;
            // The load hook parses its block of the supplied config into SplashService.Config
            // before handing it over, so the service receives a typed object rather than raw
            // config.
            onLoadAction=(instance, config)-> ((SplashService)instance).onServiceLoad(config.read("plugin_extra_splash", SplashService.Config.class));
            onStartAction=(instance)-> ((SplashService)instance).onServiceStart();
            onUnloadAction=(instance)-> ((SplashService)instance).onServiceUnload();
        }}};
    }


}

/*
 * Registers TranslateService with the framework. init returns one metadata entry that binds
 * ITranslateService to a getter backed by an InstanceProvider and declares a dependency on
 * IAndroidService to be injected into the instance. It also forwards load, start and unload to the
 * service's own lifecycle methods, with load receiving the Config read from the configuration
 * manager.
 */
package com.dc.angry.plugin_t_translate;

import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_t_translate$TranslateService implements IGenProvider {
   @Override
   public ServiceProviderMetadata[] init() {
      final InstanceProvider provider = new InstanceProvider(TranslateService::new);
      List findings = new ArrayList();
      // The finding maps a service instance to a setter: when an IAndroidService is supplied, it
      // is stored in mAndroidService, which onServiceStart later dereferences.
      findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", (service) -> {
         return (mAndroidService) -> {
            ((TranslateService)service).mAndroidService = mAndroidService;
         };
      }));
      final List finalFindings = findings;
      return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
         {
            this.path = "";
            this.serviceType = ITranslateService.class;
            this.extra = "";
            this.serviceGetter = provider::getSingleTon;
            this.initialType = InitialType.JUST;
            this.serviceFindings = finalFindings;
            // The config section named plugin_t_translate is parsed into TranslateService.Config,
            // so its google_translate_timeout key becomes config.timeOut.
            this.onLoadAction = (service, configMgr) -> {
               ((TranslateService)service).onServiceLoad(configMgr.read("plugin_t_translate", TranslateService.Config.class));
            };
            this.onStartAction = (service) -> {
               ((TranslateService)service).onServiceStart();
            };
            this.onUnloadAction = (service) -> {
               ((TranslateService)service).onServiceUnload();
            };
         }
      }};
   }
}

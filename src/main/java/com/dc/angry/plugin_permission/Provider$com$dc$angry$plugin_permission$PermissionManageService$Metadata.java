/*
 * Describes the permission service to the service framework. It binds IPermissionManageService to
 * a getter backed by an InstanceProvider, declares no dependencies to inject, and does no
 * lifecycle work.
 */
package com.dc.angry.plugin_permission;

import com.dc.angry.api.service.external.IPermissionManageService;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.List;

public class Provider$com$dc$angry$plugin_permission$PermissionManageService$Metadata extends ServiceProviderMetadata {
   public final List serviceList;
   public final InstanceProvider provider;
   public final Provider$com$dc$angry$plugin_permission$PermissionManageService service;

   /**
    * serviceList and serviceFindings hold the same list object, so anything added to it later
    * shows through both fields; init passes it in empty.
    */
   public Provider$com$dc$angry$plugin_permission$PermissionManageService$Metadata(Provider$com$dc$angry$plugin_permission$PermissionManageService service, InstanceProvider provider, List list) {
      this.service = service;
      this.provider = provider;
      this.serviceList = list;
      this.path = "";
      this.serviceType = IPermissionManageService.class;
      this.extra = "";
      // The getter delegates to provider.getSingleTon rather than calling the constructor
      // directly.
      this.serviceGetter = provider::getSingleTon;
      this.initialType = InitialType.JUST;
      this.serviceFindings = list;
      // The permission service has no lifecycle hooks
      this.onLoadAction = (instance, manager) -> {
      };
      this.onStartAction = (instance) -> {
      };
      this.onUnloadAction = (instance) -> {
      };
   }
}

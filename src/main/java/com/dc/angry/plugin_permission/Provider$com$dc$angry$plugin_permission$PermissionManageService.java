/*
 * Entry point the framework calls through IGenProvider.init. It wraps the PermissionManageService
 * constructor in an InstanceProvider and returns one metadata entry describing that service, with
 * an empty findings list.
 */
package com.dc.angry.plugin_permission;

import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_permission$PermissionManageService implements IGenProvider {
   @Override
   public ServiceProviderMetadata[] init() {
      List serviceFindings = new ArrayList();
      // Only the constructor reference is handed over; InstanceProvider decides when it is
      // invoked.
      InstanceProvider provider = new InstanceProvider(PermissionManageService::new);
      return new ServiceProviderMetadata[]{new Provider$com$dc$angry$plugin_permission$PermissionManageService$Metadata(this, provider, serviceFindings)};
   }
}

/*
 * Registers DCRemoteService as IDCRemoteService and wires five dependencies into it:
 * IGatewayService, IGatewayInnerService, IAndroidService, IPackageService and
 * IPackageInnerService. Each is a finding whose function takes the service instance and returns a
 * setter for one field, so the registry can resolve the dependency and assign it. The one metadata
 * entry returned by init exposes the instance through provider.getSingleTon and forwards lifecycle
 * events to the service.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCRemoteService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$DCRemoteService implements IGenProvider {

	@Override
	public ServiceProviderMetadata[] init() {
		InstanceProvider provider = new InstanceProvider(DCRemoteService::new);
		List findings = new ArrayList();
		// The single finding variable is reused. Each value must be added to findings before it is
		// reassigned, or that injection is silently dropped.
		ServiceFindingMetadata finding = ServiceFindingMetadata.create("", IGatewayService.class, "",
				(instance) -> {
					return (target) -> {
						((DCRemoteService)instance).mGatewayService = (IGatewayService)target;
					};
				});
		findings.add(finding);

		// The public and inner gateway interfaces are requested separately and land in separate
		// fields, mGatewayService and mGatewayInnerService.
		finding = ServiceFindingMetadata.create("",
				IGatewayInnerService.class, "", (instance) -> {
							return (target) -> {
								((DCRemoteService)instance).mGatewayInnerService = (IGatewayInnerService)target;
							};
				});
		findings.add(finding);

		finding = ServiceFindingMetadata.create("", IAndroidService.class, "",
				(instance) -> {
					return (target) -> {
						((DCRemoteService)instance).mAndroidService = (IAndroidService)target;
					};
				});
		findings.add(finding);

		// IPackageService and IPackageInnerService are likewise injected into separate fields.
		finding = ServiceFindingMetadata.create("", IPackageService.class, "",
				(instance) -> {
					return (target) -> {
						((DCRemoteService)instance).mPackageService = (IPackageService)target;
					};
				});
		findings.add(finding);

		finding = ServiceFindingMetadata.create("",
				IPackageInnerService.class, "", (instance) -> {
					return (target) -> {
						((DCRemoteService)instance).mPackageInnerService = (IPackageInnerService)target;
					};
				});
		findings.add(finding);
		Provider$com$dc$angry$inner$service$internal$DCRemoteService outer = this;
		// The anonymous metadata's initializer assigns findings by reference, so later changes to
		// that list would be seen through serviceFindings.
		return new ServiceProviderMetadata[]{ new ServiceProviderMetadata() {
			{
				this.path = "";
				this.serviceType = IDCRemoteService.class;
				this.extra = "";
				Objects.requireNonNull(provider);
				this.serviceGetter = provider::getSingleTon;
				this.initialType = InitialType.JUST;
				this.serviceFindings = findings;
				this.onLoadAction = (instance, configManager) -> {
					((DCRemoteService)instance).onServiceLoad(configManager.<Object>read("",
					Object.class));
				};
				this.onStartAction = (instance) -> {
					((DCRemoteService)instance).onServiceStart();
				};
				this.onUnloadAction = (instance) -> {
					((DCRemoteService)instance).onServiceUnload();
				};
			}
		}};
	}
}

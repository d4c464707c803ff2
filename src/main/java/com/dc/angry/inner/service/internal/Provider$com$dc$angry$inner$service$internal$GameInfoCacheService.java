/*
 * Registers GameInfoCacheService as IGameInfoCacheService. Two findings inject
 * IPackageInnerService into the field mPackageService and IUserService into mUserService. The
 * returned metadata exposes the instance through provider.getSingleTon, but its load, start and
 * unload actions are empty, so lifecycle calls do nothing to the service beyond injection.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$GameInfoCacheService implements IGenProvider {

	@Override
	public ServiceProviderMetadata[] init() {
		InstanceProvider provider = new InstanceProvider(GameInfoCacheService::new);
		List findings = new ArrayList();
		// The inner package interface goes into a field named mPackageService; the cast targets
		// IPackageInnerService, not IPackageService.
		ServiceFindingMetadata finding = ServiceFindingMetadata.create("", IPackageInnerService.class, "",
				(instance) -> {
					return (target) -> {
						((GameInfoCacheService)instance).mPackageService = (IPackageInnerService)target;
					};
				});
		findings.add(finding);

		finding = ServiceFindingMetadata.create("", IUserService.class, "",
				(instance) -> {
					return (target) -> {
						((GameInfoCacheService)instance).mUserService = (IUserService)target;
					};
				});
		findings.add(finding);
		Provider$com$dc$angry$inner$service$internal$GameInfoCacheService outer = this;
		return new ServiceProviderMetadata[]{ new ServiceProviderMetadata() {
			{
				this.path = "";
				this.serviceType = IGameInfoCacheService.class;
				this.extra = "";
				Objects.requireNonNull(provider);
				this.serviceGetter = provider::getSingleTon;
				this.initialType = InitialType.JUST;
				this.serviceFindings = findings;
				// The empty bodies ignore both the instance and configManager, so no configuration
				// is read for this service.
				this.onLoadAction = (instance, configManager) -> {
				};
				this.onStartAction = (instance) -> {
				};
				this.onUnloadAction = (instance) -> {
				};
			}
		}};
	}
}

/*
 * Registers BackendLogService as IBackendLogService. init creates an InstanceProvider for the
 * constructor, then three findings that resolve IAndroidService, IDeviceService and
 * IPackageService and write each into a field of the instance. It returns one metadata entry whose
 * lifecycle actions cast the instance to BackendLogService and forward to onServiceLoad,
 * onServiceStart and onServiceUnload.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$BackendLogService implements IGenProvider {

	@Override
	public ServiceProviderMetadata[] init() {
		InstanceProvider provider = new InstanceProvider(BackendLogService::new);
		List findings = new ArrayList();
		// Each finding holds a two-stage function: given the owning instance it returns a setter,
		// and the setter stores the resolved target. The casts throw ClassCastException if the
		// instance is not a BackendLogService or the target lacks the requested interface.
		ServiceFindingMetadata finding = ServiceFindingMetadata.create("", IAndroidService.class, "",
				(instance) -> {
					return (target) -> {
						((BackendLogService)instance).mAndroidService = (IAndroidService)target;
					};
				});
		findings.add(finding);

		finding = ServiceFindingMetadata.create("", IDeviceService.class, "",
				(instance) -> {
					return (target) -> {
						((BackendLogService)instance).mDeviceService = (IDeviceService)target;
					};
				});
		findings.add(finding);

		finding = ServiceFindingMetadata.create("", IPackageService.class, "",
				(instance) -> {
					return (target) -> {
						((BackendLogService)instance).mPackageService = (IPackageService)target;
					};
				});

		findings.add(finding);
		Provider$com$dc$angry$inner$service$internal$BackendLogService outer = this;
		// The anonymous subclass fills the inherited fields in an instance initializer that
		// captures provider and findings, so both must stay effectively final locals.
		return new ServiceProviderMetadata[] {new ServiceProviderMetadata() {
			{
				this.path = "";
				this.serviceType = IBackendLogService.class;
				this.extra = "";
				Objects.requireNonNull(provider);
				this.serviceGetter = provider::getSingleTon;
				this.initialType = InitialType.JUST;
				this.serviceFindings = findings;
				// The config value is read as a plain Object and handed to onServiceLoad
				// unchanged.
				this.onLoadAction = (instance, configManager) -> {
					((BackendLogService)instance).onServiceLoad(configManager.<Object>read("", Object.class));
				};
				this.onStartAction = (instance) -> {
					((BackendLogService)instance).onServiceStart();
				};
				this.onUnloadAction = (instance) -> {
					((BackendLogService)instance).onServiceUnload();
				};
			}
		}};
	}
}

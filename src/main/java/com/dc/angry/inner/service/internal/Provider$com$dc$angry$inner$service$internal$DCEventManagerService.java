/*
 * Registers DCEventManagerService as IDCEventManagerService. Two findings ask the registry for
 * INotifyService and IDcMonitor and inject them into mNotifyService and dcMonitorService on the
 * instance. The single metadata entry then routes the instance obtained through
 * provider.getSingleTon to the service's load, start and unload methods.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$DCEventManagerService implements IGenProvider {

	@Override
	public ServiceProviderMetadata[] init() {
		InstanceProvider provider = new InstanceProvider(DCEventManagerService::new);
		List findings = new ArrayList();
		// The outer lambda binds the instance and the returned consumer receives the resolved
		// dependency; the ArrayList keeps findings in the order they are added.
		ServiceFindingMetadata finding = ServiceFindingMetadata.create("", INotifyService.class, "",
				(instance) -> {
					return (target) -> {
						((DCEventManagerService)instance).mNotifyService = (INotifyService)target;
					};
				});
		findings.add(finding);
		finding = ServiceFindingMetadata.create("", IDcMonitor.class, "",
				(instance) -> {
					return (target) -> {
						((DCEventManagerService)instance).dcMonitorService = (IDcMonitor)target;
					};
				});
		findings.add(finding);
		Provider$com$dc$angry$inner$service$internal$DCEventManagerService outer = this;
		return new ServiceProviderMetadata[]{  new ServiceProviderMetadata() {
			{
				this.path = "";
				this.serviceType = IDCEventManagerService.class;
				this.extra = "";
				// The null check comes before the bound method reference, so a missing provider
				// fails here with NullPointerException.
				Objects.requireNonNull(provider);
				this.serviceGetter = provider::getSingleTon;
				this.initialType = InitialType.JUST;
				this.serviceFindings = findings;
				// Load passes whatever configManager.read returns, typed as Object, straight to
				// onServiceLoad.
				this.onLoadAction = (instance, configManager) -> {
					((DCEventManagerService)instance).onServiceLoad(configManager.<Object>read("", Object.class));
				};
				this.onStartAction = (instance) -> {
					((DCEventManagerService)instance).onServiceStart();
				};
				this.onUnloadAction = (instance) -> {
					((DCEventManagerService)instance).onServiceUnload();
				};
			}
		}};
	}
}

/*
 * Registers UserService as IUserService with one dependency, an ILoginHelper written into
 * mLoginHelper. The metadata returned by init exposes the instance through provider.getSingleTon
 * and has empty lifecycle actions, so the registry only obtains and injects it.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$UserService implements IGenProvider {

	@Override
	public ServiceProviderMetadata[] init() {
		InstanceProvider provider = new InstanceProvider(UserService::new);
		List findings = new ArrayList();
		// This is the only finding in these providers whose path is not empty: the lookup passes
		// "helper/login" along with the ILoginHelper type.
		ServiceFindingMetadata finding = ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "",
				(instance) -> {
					return (target) -> {
						((UserService)instance).mLoginHelper = (ILoginHelper)target;
					};
				});
		findings.add(finding);
		Provider$com$dc$angry$inner$service$internal$UserService outer = this;
		return new ServiceProviderMetadata[] {new ServiceProviderMetadata() {
			{
				this.path = "";
				this.serviceType = IUserService.class;
				this.extra = "";
				Objects.requireNonNull(provider);
				this.serviceGetter = provider::getSingleTon;
				this.initialType = InitialType.JUST;
				this.serviceFindings = findings;
				// No config is read and no service method is called on load, start or unload.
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

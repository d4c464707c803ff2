/*
 * Registration entry for AndroidService: init wraps the AndroidService constructor in an
 * InstanceProvider, pairs it with an empty findings list, and returns them in one metadata object
 * that describes IAndroidService.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$AndroidService implements IGenProvider {

	@Override
	public ServiceProviderMetadata[] init() {
		InstanceProvider provider = new InstanceProvider(AndroidService::new);
		List findings = new ArrayList();
		return new ServiceProviderMetadata[] { new Provider$com$dc$angry$inner$service$internal$AndroidServiceMetadata(this, provider, findings) };
	}
}

package com.dc.angry.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$api;
import com.dc.angry.gen.GenManager$inner;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InnerModuleTest {

    @Test
    public void createsEveryServiceOfTheInnerModule() {
        KSecureValidation.GET().init(RuntimeEnvironment.getApplication());
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();

        Map<java.lang.reflect.Type, String> groups = new GenManager$api().getServiceDefines();
        int found = 0;
        for (IGenProvider provider : new GenManager$inner().getServiceProviders()) {
            for (ServiceProviderMetadata metadata : provider.init()) {
                String group = groups.containsKey(metadata.serviceType) ? groups.get(metadata.serviceType) : "";
                assertNotNull(metadata.serviceType + " in '" + group + "'",
                        ServiceFinderProxy.findService(group, metadata.serviceType, metadata.extra));
                found++;
            }
        }
        assertEquals(26, found);
    }
}

/*
 * Sets the config text to three modules, api, dispatchertest and missing, and installs a
 * DispatcherServiceImpl as the ServiceFinderProxy dispatcher. It asks for the net group lazily
 * before loading, then runs onLoad and onServiceStart. After that it checks the API name table,
 * the root provider's config and start, the login injected from helper/login, and tagged INet
 * lookups inside the net group. It also checks that net services stay out of the root group. The
 * lazy request is checked twice: made before load, it is answered once the group exists; made
 * after load, it is answered immediately.
 */
package com.dc.angry.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gen.GenManager$dispatchertest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DispatcherServiceImplTest {

    @Test
    public void loadsModulesAndFindsServicesByTypeTagAndGroup() {
        // The dispatchertest module's config object {"greeting":"hi"} is what later appears in
        // Root.config.
        KSecureValidation.GET()._rel_text = "{\"api\":{},\"dispatchertest\":{\"config\":{\"greeting\":\"hi\"}},\"missing\":{}}";
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        List<IServiceHolder> lazy = new ArrayList<>();
        // Requested before onLoad, so nothing is delivered yet. The single delivery counted later
        // comes from loading.
        Tasker.from(dispatcher.getServiceContainerByLazy("net")).await(lazy::add);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();

        // GenManager$api's static block fills the name table the bridge uses.
        assertSame(IPayService.class, ExternalApiMapper.get("PayService"));

        GenManager$dispatchertest.IRoot root = ServiceFinderProxy.findService(GenManager$dispatchertest.IRoot.class);
        // revertService gives the Root implementation so its config and started fields can be
        // read.
        GenManager$dispatchertest.Root provider = ServiceFinderProxy.revertService(root);
        assertEquals("hi", provider.config.get("greeting"));
        assertTrue(provider.started);
        // the finding in group helper/login was injected
        assertSame(root.login(), ServiceFinderProxy.findService("helper/login", GenManager$dispatchertest.ILogin.class));

        // The tag picks between the INet providers of group net: "b" and "a" each return their own
        // name.
        assertEquals("b", ServiceFinderProxy.findService("net", GenManager$dispatchertest.INet.class, "b").name());
        assertEquals("a", ServiceFinderProxy.findService("net", GenManager$dispatchertest.INet.class, "a").name());
        // a net service is not in the root group
        assertNull(ServiceFinderProxy.findService(GenManager$dispatchertest.INet.class, "a"));
        assertEquals(1, lazy.size());
        // The holder delivered lazily is the same object the dispatcher returns for the group
        // directly.
        assertSame(dispatcher.getServiceContainerWithGroup("net"), lazy.get(0));
        // asked for after loading, the group is answered at once
        Tasker.from(dispatcher.getServiceContainerByLazy("net")).await(lazy::add);
        // After loading, await adds to the list before returning, so the size is already 2.
        assertEquals(2, lazy.size());
    }
}

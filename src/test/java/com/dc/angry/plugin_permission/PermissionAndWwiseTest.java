package com.dc.angry.plugin_permission;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.plugin_audio_wwise.Wwise;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.base.global.ExternalApiMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 14, job 3: the dispatcher creates both services from their modules; the bridge's names find them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionAndWwiseTest {

    @Test
    public void dispatcherCreatesThemAndTheirNamesFindThem() {
        KSecureValidation.GET()._rel_text = "{\"api\":{},\"plugin_permission\":{\"config\":{}},\"plugin_audio_wwise\":{\"config\":{}}}";
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();

        Object permission = ServiceFinderProxy.findService(ExternalApiMapper.get("PermissionManageService"));
        Object wwise = ServiceFinderProxy.findService(ExternalApiMapper.get("Wwise"));
        assertTrue(ServiceFinderProxy.revertService(permission) instanceof PermissionManageService);
        assertTrue(ServiceFinderProxy.revertService(wwise) instanceof Wwise);
        assertSame(permission, ServiceFinderProxy.findService(ExternalApiMapper.get("PermissionManageService")));
    }
}

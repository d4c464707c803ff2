/*
 * Boots the plugin dispatcher under Robolectric with a config that adds a CrashSight app id,
 * accepts the protocol, sets a custom key and a user id through ICrashService, and lets an
 * uncaught exception end a worker thread. It then reads the report file under the application's
 * files directory and checks that the app id, upload server, user, keys and crash type and message
 * were all written. The JVM-wide default uncaught-exception handler is saved first and restored in
 * a finally block, so a handler installed during the test does not outlive it.
 */
package com.dc.angry.plugin_crash_sight;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ICrashService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$pluginstest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** After the protocol is accepted CrashSight starts from the config; keys, user and a crash reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashSightServiceTest {

    @Test
    public void startsOnAgreementAndRecordsKeysUserAndCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KSecureValidation.GET().init(app);
        // The pluginstest config is decoded, patched with the CrashSight app id and written back
        // into _rel_text before onLoad, because onLoad is where the dispatcher reads it.
        JSONObject config = JSON.parseObject(GenManager$pluginstest.config(KSecureValidation.GET()._rel_text));
        config.put("plugin_crash_crashsight", JSON.parseObject("{\"config\":{\"app_id\":\"test_crash_app\"}}"));
        KSecureValidation.GET()._rel_text = config.toJSONString();
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(app);
        dispatcher.onServiceStart();

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // where the stand-in writes: the files of the application the Android service hands out
        File reports = new File(ServiceFinderProxy.findService(IAndroidService.class).getApplication().getFilesDir(), "crashsight/reports.txt");
        try {
            // Dispatching true on the protocol agreement is what starts CrashSight here, before
            // the key, the user and the crash are sent.
            ServiceFinderProxy.findService(IAndroidService.class).getLifeCycleDispatcher().getOnAgreeProtocol().dispatch(true);
            ICrashService crash = ServiceFinderProxy.findService(ICrashService.class);
            crash.setCustomKey("stage", "level_3");
            crash.setUserId("user_42");
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom on a game thread");
            });
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so join guarantees the
            // crash has been handled before the file is read.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        String text = new String(Files.readAllBytes(reports.toPath()), "UTF-8");
        assertTrue(text, text.contains("app_id: test_crash_app"));
        // The report must name the overseas upload URL constant as its server.
        assertTrue(text, text.contains("server: " + CrashSightService.LOG_UPLOAD_URL_OVER_SEA));
        assertTrue(text, text.contains("user_id: user_42"));
        // Beside the custom key, the report is expected to carry a dc_device_id key as well.
        assertTrue(text, text.contains("stage=level_3") && text.contains("dc_device_id="));
        assertTrue(text, text.contains("type: java.lang.IllegalStateException") && text.contains("message: boom on a game thread"));
    }
}

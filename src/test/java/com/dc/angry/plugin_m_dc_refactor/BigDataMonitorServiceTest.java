/*
 * Boots the SDK's service dispatcher with the test config and drives the Android lifecycle through
 * application create and protocol agreement. It then checks what reached the logger's doMonitor.
 * recordMonitoring and restoreLogger bracket every test by replacing and restoring the static
 * logger inside AKLogger, and that replacement feeds the shared monitored list. The test polls
 * that list for a ClientOpenInfo, then calls the monitor service directly and reads the newest
 * recorded payload as a CustomInfo.
 */
package com.dc.angry.plugin_m_dc_refactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$pluginstest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** On protocol agreement the app-open report goes out through AKLogger; custom events through the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BigDataMonitorServiceTest {

    /**
     * Synchronized so the recorder can append while the test reads it; readers still copy it
     * before iterating.
     */
    private final List<Object> monitored = Collections.synchronizedList(new ArrayList<>());
    /**
     * The reflected static field, kept so restoreLogger can write the saved value back.
     */
    private Field log;
    private Object logBefore;

    /** AKLogger's logger is swapped for a recorder of doMonitor payloads, and put back afterwards. */
    @Before
    public void recordMonitoring() throws Exception {
        log = AKLogger.class.getDeclaredField("log");
        // Lets the test read and write the field whatever its declared access.
        log.setAccessible(true);
        logBefore = log.get(null);
        // The field is static, hence the null target; every ILogService call goes to this handler,
        // and only doMonitor leaves a trace.
        log.set(null, Proxy.newProxyInstance(ILogService.class.getClassLoader(), new Class<?>[]{ILogService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("doMonitor")) {
                        // Only the first argument, the payload object, is recorded.
                        monitored.add(args[0]);
                    }
                    // Every call, doMonitor included, answers null.
                    return null;
                }));
    }

    @After
    public void restoreLogger() throws Exception {
        // Puts the original logger back so later tests in the same run are not fed into this
        // recorder.
        log.set(null, logBefore);
    }

    @Test
    public void appOpenReportOnAgreementAndCustomEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KSecureValidation.GET().init(app);
        // The validation text is replaced with the test config derived from what init loaded; this
        // must precede onLoad, which reads the config.
        KSecureValidation.GET()._rel_text = GenManager$pluginstest.config(KSecureValidation.GET()._rel_text);
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        // The dispatcher has to be registered before onLoad and onServiceStart so that findService
        // resolves against it.
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(app);
        dispatcher.onServiceStart();

        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.initActivity(Robolectric.buildActivity(Activity.class).setup().get());
        android.getLifeCycleDispatcher().getOnApplicationCreate().dispatch();
        // Agreeing (true) is what should trigger the app-open report checked below.
        android.getLifeCycleDispatcher().getOnAgreeProtocol().dispatch(true);

        IBigDataMonitor.ClientOpenInfo open = null;
        // At most 100 rounds, each idling 100 ms of main-looper clock and sleeping 50 ms of real
        // time, so about 10 s of looper time and 5 s of wall time before giving up.
        for (int i = 0; i < 100 && open == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // Iterates a snapshot so concurrent appends cannot break the loop; the last
            // ClientOpenInfo seen wins.
            for (Object payload : new ArrayList<>(monitored)) {
                if (payload instanceof IBigDataMonitor.ClientOpenInfo) {
                    open = (IBigDataMonitor.ClientOpenInfo) payload;
                }
            }
        }
        assertTrue("no app-open report in " + monitored, open != null);
        assertEquals(app.getPackageName(), open.getPackageName());
        assertEquals("demo_app_key", open.getAppKey());

        Map<String, Object> extra = new HashMap<>();
        extra.put("event_name", "level_up");
        ServiceFinderProxy.findService(IBigDataMonitorService.class).doMonitor("client_sdk_event", extra);
        // Relies on doMonitor recording its payload before it returns, since the newest element is
        // read at once without polling.
        IBigDataMonitor.CustomInfo custom = (IBigDataMonitor.CustomInfo) monitored.get(monitored.size() - 1);
        assertEquals("client_sdk_event", custom.getMsgTag());
        assertEquals("level_up", custom.getExtra().get("event_name"));
        assertEquals("demo_app_key", custom.getAppKey());
    }
}

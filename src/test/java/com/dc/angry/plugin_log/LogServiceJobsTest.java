/*
 * Jobs of the log plugin, with the modules api, abstraction (AKLogger) and plugin_log loaded from a
 * config, and the Android service and a recording gateway in place of the real one (module logtest):
 * 1. levelled text lines reach the day's log file, which rotates past 2 MB; expired files go;
 * 2. events, vitals and big-data records are stored, uploaded on the loop and kept while uploads fail;
 * 3. internal errors go out at once, and sendDcMonitor sends its record.
 */
package com.dc.angry.plugin_log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ILogInnerService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.gen.GenManager$logtest;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.plugin_log.db.LogDatabase;
import com.dc.angry.utils.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.shadow.ShadowTaiHangLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowTaiHangLog.class, instrumentedPackages = "com.dc.ee")
public class LogServiceJobsTest {
    private File logDir;

    @Before
    public void start() throws Exception {
        ShadowTaiHangLog.reset();
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        KSecureValidation.GET()._rel_text = "{\"api\":{\"config\":{}},\"abstraction\":{\"config\":{}},\"logtest\":{\"config\":{}},\"plugin_log\":{\"config\":{\"is_test\":true}}}";
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(app);
        dispatcher.onServiceStart();
        ServiceFinderProxy.findService(IAndroidService.class).getLifeCycleDispatcher().getOnCreate().dispatch(null);
        // AKLogger turns to this start's log service on a sub thread; until then it still holds the last test's.
        Field log = AKLogger.class.getDeclaredField("log");
        log.setAccessible(true);
        Object service = ServiceFinderProxy.revertService(ServiceFinderProxy.findService(ILogInnerService.class));
        waitFor(() -> {
            try {
                return log.get(null) == service;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        GenManager$logtest.requests.clear();
        GenManager$logtest.failing = false;
        logDir = new File(app.getCacheDir(), "Log");
    }

    @Test
    public void textLinesGoToTheRotatingLogFile() throws Exception {
        logDir.mkdirs();
        File old = new File(logDir, "angry_log-2000_01_01");
        Files.write(old.toPath(), "{}\n".getBytes(StandardCharsets.UTF_8));
        old.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        File day = new File(logDir, "angry_log-" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()));
        try (RandomAccessFile full = new RandomAccessFile(day, "rw")) {
            full.setLength(2 * 1024 * 1024 - 10);
        }

        AKLogger.warn("disk almost full");
        // lines logged during the start may come first
        waitFor(() -> day.length() < 1000 && text(day).contains("disk almost full"));
        String[] rotated = logDir.list((d, name) -> name.startsWith("angry_log-") && name.endsWith(".cache"));
        // the start's own lines may rotate the full file from another writer as well
        assertTrue(rotated.length >= 1);
        String line = text(day).substring(text(day).lastIndexOf('{', text(day).indexOf("disk almost full")));
        assertTrue(line, line.contains("\"log_level\":\"warn\""));

        // The first upload round, 10 s after onCreate, reads the newest file; expired files go first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> !old.exists() && has("angry_log"));
    }

    @Test
    public void recordsAreStoredUploadedAndKeptWhileUploadsFail() throws Exception {
        GenManager$logtest.failing = true;
        AKLogger.event("android_pay", "pay_1", new HashMap<String, Object>() {{ put("n", 1); }});
        LogDatabase events = LogDatabase.getInstance(RuntimeEnvironment.getApplication(), "angry_event");
        waitFor(() -> events.getEventLogDao().getElements().length == 1 && GenManager$logtest.requests.size() == 1);

        GenManager$logtest.failing = false;
        AKLogger.vital("android_vital", "v_1", new HashMap<String, Object>());
        AKLogger.doMonitor(new HashMap<String, Object>() {{ put("big", "data"); }});
        waitFor(() -> has("angry_vital") && has("big_data"));
        // the failed event batch stays stored and goes out on the retry a minute later
        assertEquals(1, events.getEventLogDao().getElements().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> events.getEventLogDao().getElements().length == 0);
        assertEquals(2, new ArrayList<>(GenManager$logtest.requests).stream().filter(r -> r[1].equals("angry_event")
                && r[2].contains("\"event_id\":\"pay_1\"")).count());
    }

    @Test
    public void internalErrorsAndMonitorRecordsGoOutAtOnce() throws Exception {
        ServiceFinderProxy.findService(ILogInnerService.class).internal(new IllegalStateException("broken"));
        waitFor(() -> has("angry_event"));
        assertTrue(GenManager$logtest.requests.get(0)[2].contains("broken"));

        Map<String, Object> extra = new HashMap<>();
        extra.put("k", "v");
        Boolean[] sent = new Boolean[1];
        Tasker.from(AKLogger.sendDcMonitor("monitor/report", extra)).await(ok -> sent[0] = ok);
        waitFor(() -> sent[0] != null);
        assertTrue(sent[0]);
        assertEquals("{\"k\":\"v\"}", GenManager$logtest.requests.get(1)[2]);
        assertEquals("true", GenManager$logtest.requests.get(1)[3]);
        assertFalse(GenManager$logtest.requests.get(1)[0].isEmpty());
    }

    private static boolean has(String httpPath) {
        synchronized (GenManager$logtest.requests) {
            return GenManager$logtest.requests.stream().anyMatch(r -> r[1].equals(httpPath));
        }
    }

    private static String text(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}

/*
 * An uncaught exception gets CrashLogAdditive's details, xCrash's Java handler writes
 * it down and BackendLogService sends it through the log plugin, with a tombstone an earlier run
 * left. BackendLogService turns crash, ANR and ad-hoc logs into AKLogger records.
 * Modules api, abstraction, inner and plugin_log from the config asset; a gateway fake records uploads.
 */
package com.dc.angry.inner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.abs.exception.CrashLogAdditive;
import com.dc.angry.api.bean.log.AnrLogInfo;
import com.dc.angry.api.bean.log.CrashLogInfo;
import com.dc.angry.api.bean.log.InteractionLogInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.CachePathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each test boots with plugin_log set to is_test true and records every distribute call. It then
 * waits on the simulated clock for the expected uploads to appear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashLogTest {
    /** Each upload as "httpPath body". */
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    /** Starts the modules and the game's activity, whose creation brings the log plugin and the protocol's agreement. */
    private IAndroidService start(File oldTombstone) throws Exception {
        // distribute is the only call that is recorded. Each upload is answered with an empty
        // GatewayRespondInfo wrapped in a successful task.
        IGatewayService gateway = InnerKit.fake(IGatewayService.class, (p, m, a) -> {
            if (!m.getName().equals("distribute")) return null;
            GatewayRequestInfo info = (GatewayRequestInfo) a[0];
            uploads.add(info.httpPath + " " + new String(info.getBodyByte(), StandardCharsets.UTF_8));
            return Tasker.success(new GatewayRespondInfo());
        });
        IAndroidService android = InnerKit.boot(c -> c.put("plugin_log", JSON.parseObject("{\"config\":{\"is_test\":true}}")), gateway);
        // The earlier-run file is written after boot but before inject and the onCreate dispatch.
        // The first test later expects it to be uploaded and then deleted.
        if (oldTombstone != null) {
            File dir = new File(CachePathUtils.getLogDirPath());
            dir.mkdirs();
            // Only the name of oldTombstone is used; the file itself is created inside the log
            // directory with fixed text.
            Files.write(new File(dir, oldTombstone.getName()).toPath(), "crash of an earlier run".getBytes(StandardCharsets.UTF_8));
        }
        CrashLogAdditive.getInstance().inject();
        InnerKit.activity(android);
        // onCreate is dispatched with a null argument, as the game's activity would do.
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        return android;
    }

    private boolean uploaded(String path, String... texts) {
        synchronized (uploads) {
            // Streaming over a synchronizedList is not locked internally, so the lock is taken
            // here. An entry matches if it starts with the path plus a space and contains every
            // given text; with no texts, any entry under that path matches.
            return uploads.stream().anyMatch(u -> u.startsWith(path + " ") && java.util.Arrays.stream(texts).allMatch(u::contains));
        }
    }

    private void runClock(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 60 rounds, each advancing the main looper by one simulated second and
        // sleeping 100 ms of real time so background threads can progress. It stops early once
        // done is true.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // If the condition is still false, the failure message shows how many uploads arrived.
        assertTrue(uploads.size() + " uploads", done.getAsBoolean());
    }

    @Test
    public void uncaughtExceptionIsRecordedAndSentWithOldTombstones() throws Exception {
        File old = new File("tombstone_00001600000000000000_3.2.11-rc.40__com.cocos.game.java.xcrash");
        // The default handler is saved and restored in finally, so any handler installed during
        // the test does not stay for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            start(old);
            // One idle second lets work posted during startup run before the crash.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The exception escapes run() on a new thread, so the default uncaught-exception
            // handler receives it. join waits until that handling has finished.
            Thread game = new Thread(() -> {
                throw new IllegalStateException("boom on a game thread");
            });
            game.start();
            game.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Two angry_vital uploads are required. One is the new crash, which must include the
        // message, "Device id" and "App key". The other carries the earlier run's file text.
        runClock(() -> uploaded("angry_vital", "vital_type_crash", "boom on a game thread", "Device id", "App key")
                && uploaded("angry_vital", "crash of an earlier run"));
        assertFalse(new File(CachePathUtils.getLogDirPath(), old.getName()).exists());
    }

    @Test
    public void backendLogTurnsCrashAnrAndAdHocLogsIntoRecords() throws Exception {
        start(null);
        IBackendLogService backend = ServiceFinderProxy.findService(IBackendLogService.class);
        // The callback's text is expected after the crash stack, separated by a newline. It
        // appears escaped as \n inside the JSON body, hence "signal 11\\nstage=level_3".
        backend.registerExtraStackCallback(() -> "stage=level_3");
        CrashLogInfo crash = new CrashLogInfo();
        crash.crash_type = CrashLogInfo.CrashType.so;
        crash.stack_msg = "signal 11";
        backend.dumpCrash(crash);
        AnrLogInfo anr = new AnrLogInfo();
        anr.stack_msg = "main thread blocked";
        backend.dumpAnr(anr);
        // An empty InteractionLogInfo is expected to arrive on angry_event as android_old_log with
        // type_interaction.
        backend.dumpInteraction(new InteractionLogInfo());
        runClock(() -> uploaded("angry_vital", "\"vital_id\":\"so\"", "signal 11\\nstage=level_3")
                && uploaded("angry_vital", "\"vital_type\":\"vital_type_anr\"", "main thread blocked")
                && uploaded("angry_event", "\"event_type\":\"android_old_log\"", "type_interaction"));
    }
}

/*
 * Tests the package service through its public interface and its inner interface. The boot helper
 * overwrites the package config with fixed keys and fakes the monitor so that each call is
 * recorded. Calling the helper a second time acts as a restart, which shows which settings
 * persist. The first test checks language, log environment, retail id, service lookup and the
 * event payload. The second test checks that the init chain waits on InnerKit.gatewayCheck, runs
 * the registered tasks and moves stored events to the monitor.
 */
package com.dc.angry.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.task.Tasker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PackageServiceTest {
    /**
     * Filled by the fake monitor with its second and third call arguments, joined by a space.
     */
    private final List<String> monitored = new ArrayList<>();
    private IPackageService pkg;
    private IPackageInnerService inner;

    private IAndroidService boot(String backupRetailId) {
        // Edits the JSON at inner.config.package in place; fluentPut returns the same object, so
        // the four puts chain.
        IAndroidService android = InnerKit.boot(c -> c.getJSONObject("inner").getJSONObject("config").getJSONObject("package")
                        .fluentPut("@app_key", "k1").fluentPut("@retail_id", "r1").fluentPut("backup_retail_id", backupRetailId).fluentPut("@game_id", "g1"),
                InnerKit.fake(IDcMonitor.class, (p, m, a) -> monitored.add(a[1] + " " + a[2])));
        // Looked up again after every boot, so the fields always point at the latest boot's
        // services.
        pkg = ServiceFinderProxy.findService(IPackageService.class);
        inner = ServiceFinderProxy.findService(IPackageInnerService.class);
        return android;
    }

    @Test
    public void packageFactsLanguagesServicesAndPayload() {
        boot("");
        // no lang/ assets: English; a language set is kept across a restart, an empty one ignored
        assertEquals("en", inner.getEngineLanguage());
        pkg.setEngineLanguage("ja");
        assertEquals("PRO", inner.getLogEnv());
        pkg.setLogEnv("TEST");
        // Second boot acts as a restart, now with backup_retail_id "r2", which getRetailId answers
        // instead of @retail_id "r1".
        boot("r2");
        // An empty language is ignored, so "ja" from before the restart is kept.
        pkg.setEngineLanguage("");
        assertEquals("ja", inner.getEngineLanguage());
        assertEquals("TEST", inner.getLogEnv());
        assertEquals("r2", pkg.getRetailId());

        assertTrue(pkg.isServiceExists("PackageService", ""));
        assertFalse(pkg.isServiceExists("NoSuchService", ""));
        // An unknown service gives an empty list, not null.
        assertEquals(List.of(""), pkg.getServiceProviders("DeviceService"));
        assertEquals(List.of(), pkg.getServiceProviders("NoSuchService"));

        Map<String, Object> payload = inner.getEventPayload();
        assertEquals("k1", payload.get("app_key"));
        assertEquals("7", payload.get("logical_region_id"));
        assertEquals("TEST", payload.get("log_env"));
    }

    @Test
    public void initChainChecksTheGatewayRunsRegisteredTasksAndMigratesStoredEvents() throws Throwable {
        IAndroidService android = boot("");
        android.getLifeCycleDispatcher().getOnApplicationCreate().dispatch();
        IEventDaoHelper events = ServiceFinderProxy.findService(IEventDaoHelper.class);
        // One stored event that initialization with migrate is expected to hand to the monitor.
        events.insertData("event_1", "stored", "{\"a\":1}", "0", "7");
        List<String> ran = new ArrayList<>();
        // Mapping the result to null turns the task into ITask<Void>, the type addInitializeChain
        // takes.
        inner.addInitializeChain(Tasker.just(() -> ran.add("task")).<Void>map(it -> null).toTask());

        InnerKit.gatewayCheck = Tasker.error(new RuntimeException("gateway down"));
        // A failing gateway check ends initialization with plugin code 810999, before the
        // registered task runs.
        assertEquals(810999, (int) assertThrows(DcEx.class, () -> InnerKit.await(pkg.initializeSDK())).getPluginCode());
        assertFalse(inner.isInitialized());
        assertEquals(List.of(), ran);

        InnerKit.gatewayCheck = Tasker.success(kotlin.Unit.INSTANCE);
        InnerKit.await(pkg.initializeSDKWithMigrate("any"));
        assertTrue(inner.isInitialized());
        assertEquals(List.of("task"), ran);
        assertEquals(List.of("event_1 {\"a\":1}"), monitored);
        // After migrating, the event store answers null, not an empty list.
        assertNull(events.getAllData());
    }
}

/*
 * Drives the channel plugin under Robolectric against a local GameServer with the AqChannelServer
 * handlers registered on it. Before each test, boot starts that server once per JVM, trims the
 * decoded config to five modules, starts a new dispatcher, attaches a real activity and fires
 * onCreate. It then waits until the channel init has either failed (status -1) or delivered its
 * price map. The tests read the static state the SDK service fills in (init status, currency,
 * price map) and call login, pricing and the IChuangKuChannelService features. Both await helpers
 * poll while draining the main looper so posted callbacks can run, and the server is stopped once
 * after the class.
 */
package com.dc.angry.plugin_lp_chuangku_oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IChuangKuChannelService;
import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.plugin_lp_chuangku_oversea.core.ChuangKuOverseaThirdSdkService;
import com.dc.angry.plugin_lp_chuangku_oversea.core.login.ChuangKuOverseaSocialService;
import com.dc.angry.plugin_lp_chuangku_oversea.core.pay.LocalizedProductManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.AqChannelServer;
import standin.server.GameServer;

/** The channel's start, login, localized prices and features, against the stand-in channel server (its pay: ChuangKuPayFlowJobTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChuangKuChannelJobsTest {
    /**
     * Static, so one server serves every test in the class; boot creates it the first time it
     * finds null, and stop shuts it down after the class.
     */
    private static GameServer server;
    /**
     * Static and never cleared, so it gathers every unread count reported across all tests;
     * channelStarts only checks that 1 is among them.
     */
    private static final List<Integer> unread = new ArrayList<>();
    private Activity activity;

    @Before
    public void boot() throws Exception {
        if (server == null) {
            // Port 18443 is fixed; on BindException it retries once a second and rethrows on the
            // 121st failure (i == 120), about two minutes in all.
            GameServer.trustInThisJvm();
            // The SDK's config (assets/aq_sdk_config.json) names the start's port; a run holding it is waited for.
            for (int i = 0; server == null; i++) {
                try {
                    server = GameServer.start(18443, -1, -1);
                } catch (java.net.BindException e) {
                    if (i == 120) {
                        throw e;
                    }
                    Thread.sleep(1000);
                }
            }
            // Channel handlers are registered once, together with the server's first start.
            AqChannelServer.register(server);
        }
        KSecureValidation.GET().init(RuntimeEnvironment.getApplication());
        // OrderedField and the ordered JSONObject(true) keep the five modules in the listed order
        // when the config is written back.
        JSONObject all = JSON.parseObject(KSecureValidation.GET()._rel_text, Feature.OrderedField);
        JSONObject config = new JSONObject(true);
        // Only these five modules are kept; any other module in the decoded config is dropped
        // before the dispatcher loads it.
        for (String module : new String[]{"api", "inner", "abstraction", "plugin_gateway_tcp", "plugin_lp_chuangku_oversea"}) {
            config.put(module, all.get(module));
        }
        KSecureValidation.GET()._rel_text = config.toJSONString();
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcher);
        dispatcher.onLoad(RuntimeEnvironment.getApplication());
        dispatcher.onServiceStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.initActivity(activity);
        // The listener is added before onCreate, so an unread count reported during the start is
        // recorded.
        ServiceFinderProxy.findService(IChuangKuChannelService.class).addCustomerListener(unread::add);
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        // A status of -1 means the init failed, and a non-empty map means the currency data
        // arrived; status 1 without the map keeps waiting until the timeout.
        await(() -> ChuangKuOverseaThirdSdkService.chuangKuInitStatus.get() == -1
                || ChuangKuOverseaThirdSdkService.sJsonObject.length() > 0);
    }

    @AfterClass
    public static void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of one looper idle plus a 25 ms sleep, about five seconds, before the
        // "timed out" assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The value and the error share one Object slot, so callers test instanceof Throwable; a task
     * that succeeds with null leaves the slot empty and ends in a timeout.
     */
    private static <T> Object await(ITask<T> task) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        task.await(new Tasker.StubAwait<T>() {
            @Override
            public void onSuccess(T value) {
                outcome.set(value);
            }

            @Override
            public void onError(Throwable throwable) {
                outcome.set(throwable);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    private UidAndToken login() throws Exception {
        return (UidAndToken) await(new ChuangKuOverseaSocialService().login(activity));
    }

    /** Init result, the currency map and the unread count arrive at the plugin. */
    @Test
    public void channelStarts() {
        // Status 1, EUR and 0.89 for com.demo.gem60 are what the channel server sent during boot.
        assertEquals(1, ChuangKuOverseaThirdSdkService.chuangKuInitStatus.get());
        assertEquals("EUR", ChuangKuOverseaThirdSdkService.sCurrency);
        assertEquals("0.89", ChuangKuOverseaThirdSdkService.sJsonObject.optString("com.demo.gem60"));
        assertTrue(unread.contains(1));
    }

    /** Login gives the uid, token and extra JSON; a failed init fails at once; logout reaches the listener. */
    @Test
    public void channelLogin() throws Exception {
        UidAndToken account = login();
        assertEquals("562", account.platform);
        assertTrue(account.uid.startsWith("aq"));
        JSONObject extra = JSON.parseObject(account.extra);
        assertEquals(12, extra.getIntValue("channel_id"));
        assertEquals("{}", extra.getString("sdk_info"));
        assertTrue(extra.getBoolean("dc_sandbox"));

        // The init status is static, so forcing -1 makes the next login fail at once, and finally
        // puts back 1 for the tests that run after.
        ChuangKuOverseaThirdSdkService.chuangKuInitStatus.set(-1);
        try {
            Object failed = await(new ChuangKuOverseaSocialService().login(activity));
            assertTrue(String.valueOf(failed), failed instanceof Throwable);
        } finally {
            ChuangKuOverseaThirdSdkService.chuangKuInitStatus.set(1);
        }

        List<Integer> logouts = new ArrayList<>();
        ChuangKuOverseaSocialService social = new ChuangKuOverseaSocialService();
        social.registerUserStateListener(new IUserStateListener() {
            @Override
            public void onLogin(AccessToken token) {
            }

            @Override
            public void onLogout(int code) {
                logouts.add(code);
            }
        });
        social.logout(activity);
        // Logout reaches the registered listener exactly once, with code 2.
        assertEquals(Collections.singletonList(2), logouts);
    }

    /** Prices from the channel's currency map, else the configured ones. */
    @Test
    public void localizedPrices() {
        // product_map is a JSON string nested inside the plugin's config, so it is parsed twice:
        // first to reach the string, then into ProductItem values.
        Map<String, ProductItem> products = JSON.parseObject(JSON.parseObject(KSecureValidation.GET()._rel_text)
                .getJSONObject("plugin_lp_chuangku_oversea").getJSONObject("config").getString("product_map"),
                new com.alibaba.fastjson.TypeReference<Map<String, ProductItem>>() {});
        LocalizedProductManager manager = new LocalizedProductManager(products);
        manager.onPrepare();
        // gem_60 is priced from the channel's map as currency followed by amount: EUR and 0.89
        // give "EUR0.89".
        ProductLocalizePrice price = manager.getProductLocalizePrice(Collections.singletonList("gem_60")).get(0);
        assertEquals("EUR0.89", price.price);
        org.json.JSONObject map = ChuangKuOverseaThirdSdkService.sJsonObject;
        // With an empty map in the static field the manager falls back to the configured price,
        // USD0.99; finally restores the original map.
        ChuangKuOverseaThirdSdkService.sJsonObject = new org.json.JSONObject();
        try {
            assertEquals("USD0.99", manager.getProductLocalizePrice(Collections.singletonList("gem_60")).get(0).price);
        } finally {
            ChuangKuOverseaThirdSdkService.sJsonObject = map;
        }
    }

    /** Current channel, binding, customer service, share and crash info. */
    @Test
    public void channelFeatures() throws Exception {
        // The features below are checked with an account logged in.
        login();
        IChuangKuChannelService service = ServiceFinderProxy.findService(IChuangKuChannelService.class);
        assertEquals(12, service.getCurrChannel());
        List<List<String>> bound = new ArrayList<>();
        service.bindAccount(bound::add);
        // Binding reports its list asynchronously, hence the wait; the first report holds only
        // google.
        await(() -> !bound.isEmpty());
        assertEquals(Collections.singletonList("google"), bound.get(0));
        assertTrue(service.isAccountBound());
        assertEquals("google", service.getBindSocialList()[0]);

        assertTrue(service.isHaveCustomer());
        service.showCustomer();
        // Showing customer service opens a dialog, and the unread count reads 0 afterwards.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, service.unReadMessageCount());

        List<Boolean> shared = new ArrayList<>();
        com.aq.sdk.model.ShareInfo info = new com.aq.sdk.model.ShareInfo();
        info.title = "t";
        info.content = "c";
        service.chuangKuShare(info, shared::add);
        // Sharing starts a chooser intent on the activity, and the true result is asserted without
        // any wait, so it arrives before chuangKuShare returns.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Collections.singletonList(true), shared);

        service.cpSaveCrashInfo(Collections.singletonMap("scene", "battle"));
        // Crash info ends up in the ab_sdk shared preferences under cp_crash_info.
        assertTrue(activity.getSharedPreferences("ab_sdk", 0).getString("cp_crash_info", "").contains("battle"));
    }
}

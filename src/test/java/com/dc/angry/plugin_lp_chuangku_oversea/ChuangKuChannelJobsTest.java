package com.dc.angry.plugin_lp_chuangku_oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBilling;
import com.aq.sdk.AbMixSdk;
import com.aq.sdk.callback.IPayCallBack;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.model.PayResult;
import com.aq.sdk.model.UserRoleInfo;
import com.aq.sdk.payment.activity.PaymentActivity;
import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IChuangKuChannelService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.DispatcherServiceImpl;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.plugin_lp_chuangku_oversea.core.ChuangKuOverseaThirdSdkService;
import com.dc.angry.plugin_lp_chuangku_oversea.core.login.ChuangKuOverseaSocialService;
import com.dc.angry.plugin_lp_chuangku_oversea.core.pay.ChuangKuPayLambda;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import standin.server.AqChannelServer;
import standin.server.GameServer;

/** Issue 9's jobs: the channel's start, login, pay, localized prices and features, against the stand-in channel server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChuangKuChannelJobsTest {
    private static GameServer server;
    private static AqChannelServer channel;
    private static final List<Integer> unread = new ArrayList<>();
    private Activity activity;

    @Before
    public void boot() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        if (server == null) {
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
            channel = AqChannelServer.register(server);
        }
        KSecureValidation.GET().init(RuntimeEnvironment.getApplication());
        JSONObject all = JSON.parseObject(KSecureValidation.GET()._rel_text, Feature.OrderedField);
        JSONObject config = new JSONObject(true);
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
        ServiceFinderProxy.findService(IChuangKuChannelService.class).addCustomerListener(unread::add);
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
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
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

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

    private static String tree(View view, String indent) {
        StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName() + "\n");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(tree(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    /** Job 1: init result, the currency map and the unread count arrive at the plugin. */
    @Test
    public void channelStarts() {
        assertEquals(1, ChuangKuOverseaThirdSdkService.chuangKuInitStatus.get());
        assertEquals("EUR", ChuangKuOverseaThirdSdkService.sCurrency);
        assertEquals("0.89", ChuangKuOverseaThirdSdkService.sJsonObject.optString("com.demo.gem60"));
        assertTrue(unread.contains(1));
    }

    /** Job 2: login gives the uid, token and extra JSON; a failed init fails at once; logout reaches the listener. */
    @Test
    public void channelLogin() throws Exception {
        UidAndToken account = login();
        assertEquals("562", account.platform);
        assertTrue(account.uid.startsWith("aq"));
        JSONObject extra = JSON.parseObject(account.extra);
        assertEquals(12, extra.getIntValue("channel_id"));
        assertEquals("{}", extra.getString("sdk_info"));
        assertTrue(extra.getBoolean("dc_sandbox"));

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
        assertEquals(Collections.singletonList(2), logouts);
    }

    /** Job 3: the chooser; Google Play answers unpaid (cancel); a web payment opens PaymentActivity, back asks, the order is checked; paid and left-over purchases are verified and consumed. */
    @Test
    public void channelPay() throws Exception {
        UidAndToken account = login();
        List<String> results = new ArrayList<>();
        IPayCallBack callBack = new IPayCallBack() {
            @Override
            public void onPayFail(String errCode, String msg) {
                results.add("fail " + msg);
            }

            @Override
            public void onPaySuccess(PayResult result) {
                results.add("paid " + result.getProductId() + " " + result.getPrice());
            }
        };
        PayInfo payInfo = new PayInfo();
        payInfo.setCpProductId("com.demo.gem60");
        payInfo.setCpPrice(99);
        payInfo.setCurrency("USD");
        payInfo.setCpOrderId("cp-1");

        // Google Play from the chooser's footer: the stand-in answers unpaid.
        AbMixSdk.getInstance().pay(payInfo, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(activity.getResources().getIdentifier("lvWayList", "id", activity.getPackageName()));
        System.out.println("PaymentDialog:\n" + tree(chooser.getWindow().getDecorView(), ""));
        assertEquals(7, list.getAdapter().getCount());
        list.getAdapter().getView(6, null, list).performClick();
        await(() -> !results.isEmpty());
        assertEquals("fail 支付取消", results.get(0));

        // A web payment: the order is made at the server and PaymentActivity opens on its page.
        PayInfo webInfo = new PayInfo();
        webInfo.setCpProductId("com.demo.gem60");
        webInfo.setCpPrice(99);
        webInfo.setCurrency("USD");
        AbMixSdk.getInstance().pay(webInfo, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        ListView web = ShadowDialog.getLatestDialog().findViewById(list.getId());
        web.performItemClick(web.getAdapter().getView(0, null, web), 0, 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent[] started = {shadowOf(activity).getNextStartedActivity()};
        assertEquals(PaymentActivity.class.getName(), started[0].getComponent().getClassName());
        assertNotNull(channel.order(webInfo.getSdkOrderId()));
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, started[0]).setup().get();
        System.out.println("PaymentActivity:\n" + tree(page.getWindow().getDecorView(), ""));
        page.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        await(() -> results.size() == 2);
        assertEquals("fail 订单未支付，支付取消", results.get(1));

        // Paid (set by this test only): verified with the server, consumed, the game gets the success.
        StandInBilling.purchaseFlow = (sku, accountId, profileId) -> {
            try {
                return new Purchase("{\"productId\":\"" + sku.getSku() + "\",\"purchaseToken\":\"t-" + accountId
                        + "\",\"obfuscatedAccountId\":\"" + accountId + "\",\"obfuscatedProfileId\":\"" + profileId + "\"}", "sig");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        try {
            PayInfo paid = new PayInfo();
            paid.setCpProductId("com.demo.gem60");
            paid.setCpPrice(99);
            paid.setCurrency("USD");
            AbMixSdk.getInstance().pay(paid, callBack);
            shadowOf(Looper.getMainLooper()).idle();
            ListView third = ShadowDialog.getLatestDialog().findViewById(list.getId());
            third.getAdapter().getView(6, null, third).performClick();
            await(() -> results.size() == 3);
            assertEquals("paid com.demo.gem60 0.99", results.get(2));
            assertEquals(1, channel.order(paid.getSdkOrderId()).getInt("status"));
            assertTrue(StandInBilling.owned.isEmpty());
        } finally {
            StandInBilling.purchaseFlow = null;
        }

        // A left-over purchase is recovered when the role enters the game.
        StandInBilling.owned.add(new Purchase("{\"productId\":\"com.demo.gem60\",\"purchaseToken\":\"left-over\"}", "sig"));
        UserRoleInfo role = new UserRoleInfo();
        role.setRoleId("r1");
        role.setServerId(1);
        AbMixSdk.getInstance().setEvent(AbMixSdk.EVENT_ENTER_GAME, "enter", role);
        await(StandInBilling.owned::isEmpty);
        assertNotNull(account);
    }

    /** Job 3 through the plugin: the channel's pay lambda turns the game's order into an SDK pay; unpaid gives the cancel. */
    @Test
    public void pluginPayAnswersCancel() throws Exception {
        login();
        NativeProductInfo product = new NativeProductInfo();
        product.productId = "gem_60";
        product.configPayId = "com.demo.gem60";
        product.configAmount = 0.99f;
        product.configCurrency = "USD";
        OrderIdWithExtra order = new OrderIdWithExtra();
        order.setOrder_id("pc-1");
        order.setExtra("{}");
        IPayService.Role role = new IPayService.Role();
        role.roleId = "r1";
        role.serverId = "1";
        AtomicReference<Object> outcome = new AtomicReference<>();
        new ChuangKuPayLambda(product, order, role).startPay(new Continuation<PayOrderInfo>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                outcome.set(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(
                activity.getResources().getIdentifier("lvWayList", "id", activity.getPackageName()));
        list.getAdapter().getView(6, null, list).performClick();
        await(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), String.valueOf(outcome.get()).contains("906011"));
    }

    /** Job 4: prices from the channel's currency map, else the configured ones. */
    @Test
    public void localizedPrices() {
        Map<String, ProductItem> products = JSON.parseObject(JSON.parseObject(KSecureValidation.GET()._rel_text)
                .getJSONObject("plugin_lp_chuangku_oversea").getJSONObject("config").getString("product_map"),
                new com.alibaba.fastjson.TypeReference<Map<String, ProductItem>>() {});
        LocalizedProductManager manager = new LocalizedProductManager(products);
        manager.onPrepare();
        ProductLocalizePrice price = manager.getProductLocalizePrice(Collections.singletonList("gem_60")).get(0);
        assertEquals("EUR0.89", price.price);
        org.json.JSONObject map = ChuangKuOverseaThirdSdkService.sJsonObject;
        ChuangKuOverseaThirdSdkService.sJsonObject = new org.json.JSONObject();
        try {
            assertEquals("USD0.99", manager.getProductLocalizePrice(Collections.singletonList("gem_60")).get(0).price);
        } finally {
            ChuangKuOverseaThirdSdkService.sJsonObject = map;
        }
    }

    /** Job 5: current channel, binding, customer service, share, role events and crash info. */
    @Test
    public void channelFeatures() throws Exception {
        login();
        IChuangKuChannelService service = ServiceFinderProxy.findService(IChuangKuChannelService.class);
        assertEquals(12, service.getCurrChannel());
        List<List<String>> bound = new ArrayList<>();
        service.bindAccount(bound::add);
        await(() -> !bound.isEmpty());
        assertEquals(Collections.singletonList("google"), bound.get(0));
        assertTrue(service.isAccountBound());
        assertEquals("google", service.getBindSocialList()[0]);

        assertTrue(service.isHaveCustomer());
        service.showCustomer();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, service.unReadMessageCount());

        List<Boolean> shared = new ArrayList<>();
        com.aq.sdk.model.ShareInfo info = new com.aq.sdk.model.ShareInfo();
        info.title = "t";
        info.content = "c";
        service.chuangKuShare(info, shared::add);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Collections.singletonList(true), shared);

        IChuangKuChannelService.ChuangKuUserRoleInfo role = new IChuangKuChannelService.ChuangKuUserRoleInfo();
        role.roleId = "r9";
        service.setEvent(AbMixSdk.EVENT_CREATE_ROLE, "create", role);
        assertEquals("r9", com.aq.sdk.plug.AppUser.getInstance().getExtraData().getRoleId());

        service.cpSaveCrashInfo(Collections.singletonMap("scene", "battle"));
        assertTrue(activity.getSharedPreferences("ab_sdk", 0).getString("cp_crash_info", "").contains("battle"));
    }
}

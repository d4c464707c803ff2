/*
 * Job "pay flow" of AbsPayDelegate.doPay through the channel's PayService (tag chuangku_oversea),
 * against the stand-in user centre, pay centre and channel server: logged out is PAY_NOT_LOGIN, an
 * empty product id PAY_PARAM_ERROR 809004; then an order is created at the pay centre and the
 * channel's Google Play answers unpaid (the cancel); a web payment comes back unpaid (the cancel);
 * paid by this test with a signed receipt, the paid order; a left-over point purchase is verified
 * and consumed when the role enters the game.
 */
package com.dc.angry.plugin_lp_chuangku_oversea;

import static com.dc.angry.inner.account.UserCentreRun.await;
import static com.dc.angry.inner.account.UserCentreRun.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.billingclient.api.StandInBilling;
import com.aq.sdk.AbMixSdk;
import com.aq.sdk.payment.activity.PaymentActivity;
import com.dc.angry.abstraction.abs.pay.PlaySigner;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IChuangKuChannelService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.account.UserCentreRun;
import com.dc.angry.plugin_lp_chuangku_oversea.core.ChuangKuOverseaThirdSdkService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.server.AqChannelServer;
import standin.server.PayCentre;

/**
 * One test walks the whole flow in order, and each step relies on what earlier steps left behind:
 * the login, the orders held by the pay centre and the purchase hooks set on StandInBilling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChuangKuPayFlowJobTest {

    /**
     * Same polling as elsewhere, but with up to 400 rounds, about ten seconds.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the pay, makes the pick in the channel's chooser and gives the outcome once it comes. */
    static AtomicReference<Object> pay(Activity activity, ITask<PayOrderInfo> pay, Consumer<ListView> pick) throws Exception {
        // The dialog count is taken before the pay starts, so the wait below stops only at a
        // dialog shown after it.
        int shown = ShadowDialog.getShownDialogs().size();
        AtomicReference<Object> outcome = new AtomicReference<>();
        pay.await(new Tasker.StubAwait<PayOrderInfo>() {
            @Override
            public void onSuccess(PayOrderInfo value) {
                outcome.set(value);
            }

            @Override
            public void onError(Throwable e) {
                outcome.set(e);
            }
        });
        until(() -> ShadowDialog.getShownDialogs().size() > shown);
        // The channel's chooser list is looked up by its resource name lvWayList in the app's own
        // package.
        ListView list = ShadowDialog.getLatestDialog().findViewById(
                activity.getResources().getIdentifier("lvWayList", "id", activity.getPackageName()));
        pick.accept(list);
        // Returned without waiting, since some routes need more steps (the web page) before any
        // outcome comes.
        return outcome;
    }

    /** Pays with Google Play, the chooser's footer. */
    static Object payWithGooglePlay(Activity activity, ITask<PayOrderInfo> pay) throws Exception {
        // Position 6 is the Google Play footer; its view is clicked directly instead of going
        // through the list's item click.
        AtomicReference<Object> outcome = pay(activity, pay, list -> list.getAdapter().getView(6, null, list).performClick());
        until(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void payThroughTheChannel() throws Throwable {
        // The user centre server takes port 18443 with this plugin's config, and the channel
        // handlers and the pay centre are added to that same server.
        UserCentreRun.boot(18443, "plugin_lp_chuangku_oversea");
        AqChannelServer channel = AqChannelServer.register(UserCentreRun.server);
        PayCentre centre = PayCentre.install(UserCentreRun.server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.initActivity(activity);
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        // Paying starts only once the channel's init has delivered its price map.
        until(() -> ChuangKuOverseaThirdSdkService.sJsonObject.length() > 0);
        IPayService pay = ServiceFinderProxy.findService(IPayService.class, "chuangku_oversea");
        IPayService.Role role = new IPayService.Role();
        role.roleId = "r1";
        role.roleName = "hero";
        role.serverId = "1";
        IPayService.ClientProduct gem = new IPayService.ClientProduct();
        gem.productId = "gem_60";

        // Before the login the pay is refused with 906002 and no second code; after it, an empty
        // product id gives 906001 with 809004.
        assertEquals("906002/null", code(() -> await(pay.pay(gem, role, "cp", null))));
        await(ServiceFinderProxy.findService(ILoginService.class, "chuangku_oversea").login());
        IPayService.ClientProduct empty = new IPayService.ClientProduct();
        empty.productId = "";
        assertEquals("906001/809004", code(() -> await(pay.pay(empty, role, "cp", null))));

        // With no purchase flow set on the billing yet, Google Play answers unpaid and the pay
        // fails with 906011, though an order has already been created at the pay centre.
        Object unpaid = payWithGooglePlay(activity, pay.pay(gem, role, "cp", null));
        assertEquals(906011, ((DcEx) unpaid).getCode());
        // Only one order exists at this point, so the first value is that order: com.demo.gem60 at
        // 0.99 USD.
        JSONObject order = centre.orders.values().iterator().next();
        assertEquals("com.demo.gem60 0.99 USD", order.getString("sp_product_id") + " " + order.getString("amount") + " " + order.getString("currency"));

        // A web payment opens PaymentActivity on the channel server's page; back asks, and the order is checked: unpaid.
        AtomicReference<Object> web = pay(activity, pay.pay(gem, role, "cp", null),
                list -> list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        // Robolectric only records the intent, so PaymentActivity is built from it by hand; back
        // then shows a dialog whose positive button is pressed.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the main looper 1.6 seconds lets the order check run, which finds the web
        // order unpaid, again 906011.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        until(() -> web.get() != null);
        assertEquals(906011, ((DcEx) web.get()).getCode());

        StandInBilling.purchaseFlow = (sku, account, profile) -> {
            try {
                return PlaySigner.purchase("{\"productId\":\"" + sku.getSku() + "\",\"purchaseToken\":\"t-" + account
                        + "\",\"obfuscatedAccountId\":\"" + account + "\",\"obfuscatedProfileId\":\"" + profile + "\"}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        PayOrderInfo paid = (PayOrderInfo) payWithGooglePlay(activity, pay.pay(gem, role, "cp", null));
        assertEquals("gem_60 cp chuangku_oversea", paid.getProductId() + " " + paid.getPayload() + " " + paid.getPayType());
        // The channel server holds the paid order with status 1; the pay centre has three orders,
        // one for each attempt that got past the checks.
        assertEquals(1, channel.order(paid.getOrderId()).getInt("status"));
        assertEquals(3, centre.orders.size());

        // A left-over point purchase (no order id) is verified and consumed when the role enters the game.
        StandInBilling.owned.add(PlaySigner.purchase("{\"productId\":\"com.demo.gem60\",\"purchaseToken\":\"left-over\"}"));
        IChuangKuChannelService.ChuangKuUserRoleInfo entered = new IChuangKuChannelService.ChuangKuUserRoleInfo();
        entered.roleId = "r1";
        ServiceFinderProxy.findService(IChuangKuChannelService.class).setEvent(AbMixSdk.EVENT_ENTER_GAME, "enter", entered);
        until(StandInBilling.owned::isEmpty);
    }
}

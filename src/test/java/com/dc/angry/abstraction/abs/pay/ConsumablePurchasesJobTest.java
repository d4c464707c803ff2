/*
 * Job "consumable purchases" through the Google Play pay service (GooglePayService on
 * AbsConsumePayService/AbsConsumePayDelegate) as the SDK starts it, the Play Billing stand-in and
 * the stand-in pay centre: unpaid gives the cancel; a forged receipt is refused and its order stays
 * unchecked; a purchase left unconsumed is found, blocks a new pay and is consumed; a leftover found
 * on return from the background is verified, kept in dc_pay.db until the auto-consume listener
 * takes it; discounts reach their listener, and a discount purchase for another product than its
 * order is refused (2015) and still consumed; a subscription is checked (status from the pay
 * centre) and not consumed. Paid purchases are signed by PlaySigner, as Play signs them.
 */
package com.dc.angry.abstraction.abs.pay;

import static com.dc.angry.inner.account.UserCentreRun.await;
import static com.dc.angry.inner.account.UserCentreRun.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBilling;
import com.dc.angry.abstraction.abs.db.PurchaseDatabase;
import com.dc.angry.abstraction.impl.pay.GooglePayDelegate;
import com.dc.angry.abstraction.impl.pay.GooglePayService;
import com.dc.angry.api.bean.service.pay.data.DiscountInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.inner.account.UserCentreRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.PayCentre;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConsumablePurchasesJobTest {

    static Purchase purchase(String payId, String token, String orderId) throws Exception {
        return PlaySigner.purchase("{\"productId\":\"" + payId + "\",\"purchaseToken\":\"" + token + "\",\"obfuscatedAccountId\":\"" + orderId + "\"}");
    }

    @Test
    public void unconsumedLeftoversDiscountAndSubscription() throws Throwable {
        // Boots the SDK against UserCentreRun's server. PayCentre is then installed on that same
        // server.
        UserCentreRun.boot(0);
        PayCentre centre = PayCentre.install(UserCentreRun.server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.initActivity(activity);
        // A social login through the helper/login group is awaited before any pay call, so the pay
        // runs for a signed-in user.
        await(ServiceFinderProxy.findService("helper/login", ILoginHelper.class)
                .thirdChannelOrSocialLogin(new UidAndToken("9", "p-2", "pt-2"), "test_channel", false, false));
        // revertService turns the proxied IPayService back into GooglePayService, so the test can
        // reach its delegate directly.
        GooglePayService service = ServiceFinderProxy.revertService(ServiceFinderProxy.findService(IPayService.class, "google"));
        GooglePayDelegate delegate = (GooglePayDelegate) service.getConsumePayDelegate();
        IPayService.Role role = new IPayService.Role();
        role.roleId = "r1";
        role.roleName = "hero";
        role.serverId = "1";
        IPayService.ClientProduct gem = new IPayService.ClientProduct();
        gem.productId = "gem_60";

        assertFalse(await(service.checkUnconsumedOrder("gem_60")));
        // This pay runs before the test sets StandInBilling.purchaseFlow. It still creates an
        // order at the pay centre.
        assertEquals("906011/null", code(() -> await(service.pay(activity, gem, role, "cp", null))));
        // Takes the first order key the centre holds, which is the one the pay above created.
        // Every later purchase is tied to it.
        String orderId = centre.orders.keySet().iterator().next();

        Purchase signed = purchase("com.demo.gem60", "forged", orderId);
        // The JSON is changed after signing (the token "forged" becomes "forged-2") while the old
        // signature is kept, so the signature no longer matches the JSON.
        StandInBilling.owned.add(new Purchase(signed.getOriginalJson().replace("forged", "forged-2"), signed.getSignature()));
        assertEquals("906012/2011", code(() -> await(service.consumeOrder("gem_60"))));
        // After the refusal, the order's status at the centre is still 0.
        assertEquals(0, centre.orders.get(orderId).getInt("status"));
        // Clearing the owned list keeps the refused purchase from counting as a leftover in the
        // next step.
        StandInBilling.owned.clear();

        StandInBilling.owned.add(purchase("com.demo.gem60", "left-1", orderId));
        assertTrue(await(service.checkUnconsumedOrder("gem_60")));
        assertEquals("906005/null", code(() -> await(service.pay(activity, gem, role, "cp", null))));
        assertEquals(orderId, await(service.consumeOrder("gem_60")).getOrderId());
        assertTrue(StandInBilling.owned.isEmpty());

        StandInBilling.owned.add(purchase("com.demo.gem60", "left-2", orderId));
        // TRIM_MEMORY_UI_HIDDEN followed by onResume is the background-and-return sequence that
        // starts the leftover check.
        android.getLifeCycleDispatcher().getOnTrimMemory().dispatch(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        android.getLifeCycleDispatcher().getOnResume().dispatch();
        // Runs main-looper work scheduled up to one second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls up to 300 times with 20 ms sleeps (about 6 s) until the row lands in the database.
        // There is no assert here, so a timeout shows up as an exception from get(0) two lines
        // down.
        for (int i = 0; i < 300 && PurchaseDatabase.getInstance().getOrderInfoDao().getOrderInfos().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("google", PurchaseDatabase.getInstance().getOrderInfoDao().getOrderInfos().get(0).getPayType());
        List<List<PayOrderInfo>> delivered = new ArrayList<>();
        // Registering the listener hands over the stored orders at once. That is why
        // delivered.get(0) can be read immediately, and why the table is empty afterwards.
        service.registerAutoConsumeListener(delivered::add);
        assertEquals(orderId, delivered.get(0).get(0).getOrderId());
        assertTrue(PurchaseDatabase.getInstance().getOrderInfoDao().getOrderInfos().isEmpty());

        DiscountInfo discount = new DiscountInfo();
        discount.setOrder_id(orderId);
        discount.setPay_id("com.demo.gem300");
        // The discount is notified before any listener exists, yet registering one still delivers
        // it. The notification is therefore held for a later listener.
        delegate.notifyDiscountListener(Collections.singletonList(discount));
        List<List<DiscountInfo>> discounts = new ArrayList<>();
        service.registerDiscountListener(discounts::add);
        assertEquals(Collections.singletonList(discount), discounts.get(0));
        Purchase points = purchase("com.demo.gem300", "d-1", orderId);
        StandInBilling.owned.add(points);
        // The delegate's discount purchase map is keyed by pay id. The purchase is placed there by
        // hand, as if the store had found it.
        delegate.getMDiscountPurchaseMap().put("com.demo.gem300", points);
        assertEquals("906015/2015", code(() -> await(service.consumeDiscountOrder(discount, role, "cp-d"))));
        assertTrue(StandInBilling.owned.isEmpty());

        // Each purchase flow returns a signed purchase for the requested sku with the account as
        // order id. The checked exception from signing is wrapped because the lambda cannot throw
        // it.
        StandInBilling.purchaseFlow = (sku, account, profile) -> {
            try {
                return purchase(sku.getSku(), "sub-1", account);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        IPayService.ClientProduct vip = new IPayService.ClientProduct();
        vip.productId = "vip";
        PayOrderInfo subscribed = await(service.pay(activity, vip, role, "cp", null));
        assertEquals(1, subscribed.getSubscribeStatus());
        // The subscription purchase is left owned, so one purchase remains.
        assertEquals(1, StandInBilling.owned.size());
        assertEquals("906998/null", code(() -> await(service.querySubscribePurchaseStatus("vip"))));
    }
}

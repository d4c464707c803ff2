/*
 * Job "products": configured prices until the store answers; on the first activity create the
 * store's localized prices (Google Play stand-in's billing-products.json) replace them and are
 * cached in the preference REMOTE_PRODUCT_<provider>, from which a new manager starts.
 */
package com.dc.angry.abstraction.abs.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.inner.account.UserCentreRun;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProductPricesJobTest {

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void storePricesReplaceConfiguredOnesAndAreCached() throws Throwable {
        UserCentreRun.boot(0);
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.initActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, ProductItem> config = ConsumablePurchasesJobTest.products();
        config.remove("vip");
        PlayStandInProducts products = new PlayStandInProducts(config);
        products.onPrepare();
        List<String> ids = Arrays.asList("gem_60", "", "gem_300", "none");
        assertEquals("USD0.99", products.getProductLocalizePrice(ids).get(0).price);

        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        until(products::isProductUpdated);
        List<ProductLocalizePrice> prices = products.getProductLocalizePrice(ids);
        assertEquals(2, prices.size());
        assertEquals("€0.89 0.89 EUR", prices.get(0).price + " " + prices.get(0).amount + " " + prices.get(0).currency);
        assertEquals("€4.49", prices.get(1).price);
        until(() -> PreferManager.get("REMOTE_PRODUCT_google", "").contains("€4.49"));

        PlayStandInProducts restarted = new PlayStandInProducts(config);
        restarted.onPrepare();
        until(restarted::isProductUpdated);
        assertEquals("€0.89", restarted.getProductLocalizePrice(ids).get(0).price);
    }
}

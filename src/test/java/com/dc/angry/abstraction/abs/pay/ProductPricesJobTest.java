/*
 * Job "products", through the Google Play pay service as the SDK starts it: configured prices until
 * the store answers; on the first activity create the store's localized prices (Google Play
 * stand-in's billing-products.json) replace them and are cached in the preference
 * REMOTE_PRODUCT_<provider>, from which a new manager starts.
 */
package com.dc.angry.abstraction.abs.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dc.angry.abstraction.impl.pay.GooglePayService;
import com.dc.angry.abstraction.impl.pay.GoogleProductManager;
import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.service.external.IPayService;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProductPricesJobTest {

    /**
     * Idles the main looper and sleeps 20 ms, at most 300 rounds (about 6 s). It then asserts the
     * condition, failing with "timed out".
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Configured products keyed by client id in insertion order: gem_60 and gem_300 with type 0,
     * vip with type 2, all at 0.99 USD.
     */
    private static Map<String, ProductItem> products() {
        Map<String, ProductItem> map = new LinkedHashMap<>();
        String[][] rows = {{"gem_60", "com.demo.gem60", "0"}, {"gem_300", "com.demo.gem300", "0"}, {"vip", "com.demo.vip", "2"}};
        for (String[] row : rows) {
            ProductItem item = new ProductItem();
            item.payId = row[1];
            item.product_type = Integer.parseInt(row[2]);
            item.amount = 0.99f;
            item.currency = "USD";
            map.put(row[0], item);
        }
        return map;
    }

    @Test
    public void storePricesReplaceConfiguredOnesAndAreCached() throws Throwable {
        UserCentreRun.boot(0);
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.initActivity(Robolectric.buildActivity(Activity.class).setup().get());
        IPayService service = ServiceFinderProxy.findService(IPayService.class, "google");
        // revertService gives the GooglePayService implementation, whose pay delegate holds the
        // GoogleProductManager.
        GoogleProductManager products = (GoogleProductManager) ServiceFinderProxy.<GooglePayService>revertService(service).getPayDelegate().getProductManager();
        // The empty id and "none" have no product. The later size check of 2 shows both are
        // dropped from the answer.
        List<String> ids = Arrays.asList("gem_60", "", "gem_300", "none");
        // Before the store answers, the price string is the configured currency followed by the
        // amount: "USD" + 0.99 gives "USD0.99".
        assertEquals("USD0.99", service.getProductLocalizePrice(ids).get(0).price);

        // Dispatching the first onCreate starts the store query.
        android.getLifeCycleDispatcher().getOnCreate().dispatch(null);
        until(products::isProductUpdated);
        List<ProductLocalizePrice> prices = service.getProductLocalizePrice(ids);
        assertEquals(2, prices.size());
        // Price, amount and currency are all replaced by the store's values, not just the display
        // string.
        assertEquals("€0.89 0.89 EUR", prices.get(0).price + " " + prices.get(0).amount + " " + prices.get(0).currency);
        assertEquals("€4.49", prices.get(1).price);
        // The preference write is waited for separately, since it can land after isProductUpdated
        // turns true.
        until(() -> PreferManager.get("REMOTE_PRODUCT_google", "").contains("€4.49"));

        // A new manager built from the configured USD products. After onPrepare it reports the
        // store price with no activity created, so the price comes from the REMOTE_PRODUCT_google
        // preference.
        GoogleProductManager restarted = new GoogleProductManager(products());
        restarted.onPrepare();
        until(restarted::isProductUpdated);
        assertEquals("€0.89", restarted.getProductLocalizePrice(ids).get(0).price);
    }
}

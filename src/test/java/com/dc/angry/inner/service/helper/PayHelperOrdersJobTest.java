/*
 * Job "order queries through PayHelper" against the stand-in pay centre: an order is created for the
 * logged-in user (refused without one), checked with a receipt Play signed (a receipt of another
 * product is PAY_CHECK_PRODUCT_ABNORMAL), found by the order list query and by its store order id.
 */
package com.dc.angry.inner.service.helper;

import static com.dc.angry.inner.account.UserCentreRun.await;
import static com.dc.angry.inner.account.UserCentreRun.code;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.Purchase;
import com.dc.angry.abstraction.abs.pay.AbsProductManager;
import com.dc.angry.abstraction.abs.pay.PlaySigner;
import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.inner.account.UserCentreRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.PayCentre;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayHelperOrdersJobTest {

    @Test
    public void createCheckQueryAndStatus() throws Throwable {
        // Boots with no plugin modules beyond the base set, unlike the no-argument boot.
        UserCentreRun.boot(0);
        PayCentre centre = PayCentre.install(UserCentreRun.server);
        // The pay helper is found under the name "helper/pay".
        IPayHelper helper = ServiceFinderProxy.findService("helper/pay", IPayHelper.class);
        ProductItem item = new ProductItem();
        item.payId = "com.demo.gem60";
        item.amount = 0.99f;
        item.currency = "USD";
        // onChildPrepare is left empty; onPrepare must still run before convertAsNativeProduct
        // maps gem_60 to the item with payId com.demo.gem60.
        AbsProductManager products = new AbsProductManager(Collections.singletonMap("gem_60", item)) {
            @Override
            public void onChildPrepare() {
            }
        };
        products.onPrepare();
        IPayService.ClientProduct client = new IPayService.ClientProduct();
        client.productId = "gem_60";
        NativeProductInfo product = products.convertAsNativeProduct(client);
        IPayService.Role role = new IPayService.Role();
        role.roleId = "r1";
        role.serverId = "1";

        // Kept as a Call so the same create request is run before login and again after it.
        UserCentreRun.Call create = () -> await(helper.createOrder("test_pay", product, role, "cp-1", "141", null, products, null, "t", null));
        assertEquals("906007/2001", code(() -> {
            try {
                create.run();
            } catch (Throwable e) {
                // The raw failure is passed through convertErrorForCreateOrder; with no logged-in
                // user it becomes 906007/2001.
                throw helper.convertErrorForCreateOrder(e);
            }
        }));
        // A third-channel login gives the logged-in user that order creation needs.
        await(ServiceFinderProxy.findService("helper/login", ILoginHelper.class)
                .thirdChannelOrSocialLogin(new UidAndToken("9", "p-1", "pt-1"), "test_channel", false, false));
        OrderIdWithExtra order = await(helper.createOrder("test_pay", product, role, "cp-1", "141", null, products, null, "t", null));
        // With no extras given, the order comes back with extra "{}".
        assertEquals("{}", order.getExtra());
        // The centre's stored order keeps the role id sent with it.
        assertEquals("r1", centre.orders.get(order.getOrder_id()).getString("role_id"));

        // PlaySigner signs the receipt JSON; its signature and original JSON are what checkOrder
        // sends.
        Purchase receipt = PlaySigner.purchase("{\"productId\":\"com.demo.gem60\",\"purchaseToken\":\"tok-1\"}");
        PayOrderInfo paid = await(helper.checkOrder("test_pay", "141", order.getOrder_id(), "com.demo.gem60", receipt.getSignature(),
                receipt.getOriginalJson(), "order/CheckGoogleOrder", products, role, null, "t", null));
        assertEquals(order.getOrder_id(), paid.getOrderId());
        // The paid amount is the 0.99 from the product item.
        assertEquals(0.99f, paid.getPayAmount(), 0);
        // A receipt for gem300 checked as gem60 becomes 906015/2015 after
        // convertErrorForCheckOrder.
        Purchase other = PlaySigner.purchase("{\"productId\":\"com.demo.gem300\",\"purchaseToken\":\"tok-2\"}");
        assertEquals("906015/2015", code(() -> {
            try {
                await(helper.checkOrder("test_pay", "141", order.getOrder_id(), "com.demo.gem60", other.getSignature(),
                        other.getOriginalJson(), "order/CheckGoogleOrder", products, role, null, "t", null));
            } catch (Throwable e) {
                throw helper.convertErrorForCheckOrder(e);
            }
        }));

        // The unknown id "pc-none" is left out, so one order is found.
        List<OrderInfo> found = await(helper.queryOrderInfoList("test_pay", Arrays.asList(order.getOrder_id(), "pc-none")));
        assertEquals(1, found.size());
        assertEquals("gem_60", found.get(0).getProduct_id());
        assertEquals("test_pay", found.get(0).getProvider());
        // the checked order is known under its receipt's token, with the status the check gave it
        await(helper.queryOrderStatus("tok-1", "com.demo.gem60"));
        // The check above left the stored order with status 1.
        assertEquals(1, centre.orders.get(order.getOrder_id()).getInt("status"));
        try {
            // An unknown receipt token fails with PayCenterException code 2010 rather than a DcEx.
            await(helper.queryOrderStatus("tok-9", "com.demo.gem60"));
            throw new AssertionError("status of an unknown order");
        } catch (IPayHelper.PayCenterException e) {
            assertEquals(2010, (int) e.getCode());
        }
    }
}

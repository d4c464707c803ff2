/*
 * Rule under the consumable job: a dc_pay.db of schema version 1 (no payType, no subscribeStatus)
 * left by an older app opens through the migrations and keeps its order.
 */
package com.dc.angry.abstraction.abs.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Builds a version-1 dc_pay.db by hand, then opens it through PurchaseDatabase and checks that the
 * old row survives with the new columns defaulted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PurchaseDatabaseTest {

    @Test
    public void versionOneFileMigrates() {
        Application app = RuntimeEnvironment.getApplication();
        // The file sits at the app's own database path for dc_pay.db, so PurchaseDatabase opens
        // this file rather than a fresh one. Try-with-resources closes it before that open.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dc_pay.db"), null)) {
            old.execSQL("CREATE TABLE `pay_order_info` (`orderId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `isSandBoxPay` INTEGER NOT NULL, `payAmount` REAL NOT NULL, `payCurrency` TEXT, `priceFromLocalConfig` INTEGER NOT NULL, `isUnconsumed` INTEGER NOT NULL, `productId` TEXT, `payload` TEXT, PRIMARY KEY(`orderId`))");
            old.execSQL("INSERT INTO pay_order_info VALUES (?, 1, 0, 0.99, 'USD', 1, 1, 'gem_60', 'cp')", new Object[]{"pc1"});
            // The version stamp is what makes PurchaseDatabase's open run the migrations from 1
            // instead of treating the file as current.
            old.setVersion(1);
        }
        PurchaseDatabase.initApplication(app);
        List<PayOrderInfo> orders = PurchaseDatabase.getInstance().getOrderInfoDao().getOrderInfos();
        assertEquals("pc1", orders.get(0).getOrderId());
        // payType had no column in version 1, so the migrated row reads null here.
        assertNull(orders.get(0).getPayType());
        // subscribeStatus comes out as 0 for the old row.
        assertEquals(0, orders.get(0).getSubscribeStatus());
    }
}

/*
 * Access to the pay_order_info table of PurchaseDatabase: insert (replacing a row with the same
 * order id), delete by order id, and list every stored order. PayOrderInfoDao_Impl is its
 * generated implementation.
 */
package com.dc.angry.abstraction.abs.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;

import java.util.List;

@Dao
public interface PayOrderInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrderInfo(PayOrderInfo info);

    @Delete
    void delete(PayOrderInfo info);

    @Query("SELECT * FROM pay_order_info")
    List<PayOrderInfo> getOrderInfos();
}

/*
 * Room DAO implementation for the pay_order_info table, mapping each PayOrderInfo to eleven
 * columns. Insert and delete each run in their own transaction through prepared adapters built
 * once in the constructor. getOrderInfos reads every row through a cursor and rebuilds the
 * objects. Bind positions in the insert and the column names read back must stay in step with the
 * table created by PurchaseDatabase_Impl.
 */
package com.dc.angry.abstraction.abs.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PayOrderInfoDao_Impl implements PayOrderInfoDao {
  /**
   * Owning database; every operation runs its checks and transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PayOrderInfo> __insertionAdapterOfPayOrderInfo;

  private final EntityDeletionOrUpdateAdapter<PayOrderInfo> __deletionAdapterOfPayOrderInfo;

  public PayOrderInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means inserting an existing orderId overwrites that row instead of
    // failing.
    this.__insertionAdapterOfPayOrderInfo = new EntityInsertionAdapter<PayOrderInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pay_order_info` (`orderId`,`quantity`,`isSandBoxPay`,`payAmount`,`payCurrency`,`priceFromLocalConfig`,`isUnconsumed`,`productId`,`payload`,`payType`,`subscribeStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayOrderInfo value) {
        // Nullable strings bind NULL explicitly; orderId is NOT NULL in the table, so a null id is
        // rejected by the database.
        if (value.getOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrderId());
        }
        stmt.bindLong(2, value.getQuantity());
        // Booleans are stored as 1 or 0 because SQLite has no boolean type; the read side treats
        // any non-zero value as true.
        final int _tmp;
        _tmp = value.getIsSandBoxPay() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getPayAmount());
        if (value.getPayCurrency() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPayCurrency());
        }
        final int _tmp_1;
        _tmp_1 = value.isPriceFromLocalConfig() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getIsUnconsumed() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        if (value.getProductId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProductId());
        }
        if (value.getPayload() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPayload());
        }
        if (value.getPayType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPayType());
        }
        // subscribeStatus is the eleventh placeholder, matching the last column named in the
        // query.
        stmt.bindLong(11, value.getSubscribeStatus());
      }
    };
    this.__deletionAdapterOfPayOrderInfo = new EntityDeletionOrUpdateAdapter<PayOrderInfo>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on the primary key only; the other fields of the passed object are
        // ignored.
        return "DELETE FROM `pay_order_info` WHERE `orderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayOrderInfo value) {
        if (value.getOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrderId());
        }
      }
    };
  }

  @Override
  public long insertOrderInfo(PayOrderInfo info) {
    // Room rejects this blocking call inside a suspending transaction; the insert commits only if
    // setTransactionSuccessful is reached, so an exception rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the SQLite row id of the inserted row.
      long _result = __insertionAdapterOfPayOrderInfo.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PayOrderInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the orderId and runs the delete; a missing row is not an error.
      __deletionAdapterOfPayOrderInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PayOrderInfo> getOrderInfos() {
    final String _sql = "Select * From pay_order_info";
    // No arguments are bound; the pooled statement is released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The read runs outside an explicit transaction and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, so a missing column throws before any row is
      // read.
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfIsSandBoxPay = CursorUtil.getColumnIndexOrThrow(_cursor, "isSandBoxPay");
      final int _cursorIndexOfPayAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payAmount");
      final int _cursorIndexOfPayCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "payCurrency");
      final int _cursorIndexOfPriceFromLocalConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "priceFromLocalConfig");
      final int _cursorIndexOfIsUnconsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnconsumed");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfPayType = CursorUtil.getColumnIndexOrThrow(_cursor, "payType");
      final int _cursorIndexOfSubscribeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribeStatus");
      // Presized to the row count; an empty table gives an empty list, never null.
      final List<PayOrderInfo> _result = new ArrayList<PayOrderInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PayOrderInfo _item;
        _item = new PayOrderInfo();
        _item.setOrderId(_cursor.getString(_cursorIndexOfOrderId));
        _item.setQuantity(_cursor.getInt(_cursorIndexOfQuantity));
        final boolean _tmpIsSandBoxPay;
        // For example, a stored 1 becomes true and 0 becomes false.
        _tmpIsSandBoxPay = _cursor.getInt(_cursorIndexOfIsSandBoxPay) != 0;
        _item.setIsSandBoxPay(_tmpIsSandBoxPay);
        // payAmount was written as a double but is read back as a float.
        _item.setPayAmount(_cursor.getFloat(_cursorIndexOfPayAmount));
        _item.setPayCurrency(_cursor.getString(_cursorIndexOfPayCurrency));
        final boolean _tmpPriceFromLocalConfig;
        _tmpPriceFromLocalConfig = _cursor.getInt(_cursorIndexOfPriceFromLocalConfig) != 0;
        _item.setPriceFromLocalConfig(_tmpPriceFromLocalConfig);
        final boolean _tmpIsUnconsumed;
        _tmpIsUnconsumed = _cursor.getInt(_cursorIndexOfIsUnconsumed) != 0;
        _item.setIsUnconsumed(_tmpIsUnconsumed);
        _item.setProductId(_cursor.getString(_cursorIndexOfProductId));
        _item.setPayload(_cursor.getString(_cursorIndexOfPayload));
        _item.setPayType(_cursor.getString(_cursorIndexOfPayType));
        _item.setSubscribeStatus(_cursor.getInt(_cursorIndexOfSubscribeStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

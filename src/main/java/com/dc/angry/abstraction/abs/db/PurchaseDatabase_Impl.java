/*
 * Room-built concrete database for PurchaseDatabase, wiring schema version 3 of pay_order_info
 * into an open helper. Its delegate creates the tables on a fresh install, checks the live schema
 * against the expected column set, and forwards create, open and destructive-migration events to
 * registered callbacks. The identity hash stored in room_master_table is compared on later opens
 * to detect a schema this code does not match. The DAO is created lazily, once per database
 * instance.
 */
package com.dc.angry.abstraction.abs.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PurchaseDatabase_Impl extends PurchaseDatabase {
  private volatile PayOrderInfoDao _payOrderInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 3 must equal the last migration target; opening an older file runs the
    // registered migrations up to 3.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability here must equal the TableInfo built in onValidateSchema, or
        // validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pay_order_info` (`orderId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `isSandBoxPay` INTEGER NOT NULL, `payAmount` REAL NOT NULL, `payCurrency` TEXT, `priceFromLocalConfig` INTEGER NOT NULL, `isUnconsumed` INTEGER NOT NULL, `productId` TEXT, `payload` TEXT, `payType` TEXT, `subscribeStatus` INTEGER NOT NULL, PRIMARY KEY(`orderId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single master row stores the identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43bfbdd4f901ee18fd47c8fc29c22e8d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the table is dropped, each callback is told that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `pay_order_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and invalidation tracking started before callbacks run, so
        // callbacks see a ready instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Full-text-search sync triggers are removed before migrating, although this schema has no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPayOrderInfo = new HashMap<String, TableInfo.Column>(11);
        // The fourth argument is the primary-key position, 1 for orderId and 0 for every other
        // column; the boolean marks NOT NULL.
        _columnsPayOrderInfo.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("isSandBoxPay", new TableInfo.Column("isSandBoxPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("payAmount", new TableInfo.Column("payAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("payCurrency", new TableInfo.Column("payCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("priceFromLocalConfig", new TableInfo.Column("priceFromLocalConfig", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("isUnconsumed", new TableInfo.Column("isUnconsumed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("productId", new TableInfo.Column("productId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("payType", new TableInfo.Column("payType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayOrderInfo.put("subscribeStatus", new TableInfo.Column("subscribeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPayOrderInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPayOrderInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPayOrderInfo = new TableInfo("pay_order_info", _columnsPayOrderInfo, _foreignKeysPayOrderInfo, _indicesPayOrderInfo);
        final TableInfo _existingPayOrderInfo = TableInfo.read(_db, "pay_order_info");
        // Any difference, such as a missing subscribeStatus column, returns a failure naming the
        // expected and found shapes, and Room then refuses to open the database.
        if (! _infoPayOrderInfo.equals(_existingPayOrderInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "pay_order_info(com.dc.angry.api.bean.service.pay.data.PayOrderInfo).\n"
                  + " Expected:\n" + _infoPayOrderInfo + "\n"
                  + " Found:\n" + _existingPayOrderInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "43bfbdd4f901ee18fd47c8fc29c22e8d", "909ca53c14c2490316b3ed9b4eff7325");
    // The helper factory from the builder configuration opens the named file with the callback
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only pay_order_info is observed, with no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pay_order_info");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Rows are deleted inside a transaction; afterwards a full WAL checkpoint, then a VACUUM run
      // only when no outer transaction is still open, shrink the file.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pay_order_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PayOrderInfoDao getOrderInfoDao() {
    // Double-checked lazy init on the volatile field yields one DAO per database instance.
    if (_payOrderInfoDao != null) {
      return _payOrderInfoDao;
    } else {
      synchronized(this) {
        if(_payOrderInfoDao == null) {
          _payOrderInfoDao = new PayOrderInfoDao_Impl(this);
        }
        return _payOrderInfoDao;
      }
    }
  }
}

/*
 * Room's concrete TranslateDatabase. It builds the open helper that creates, validates and
 * migrates translate_table at schema version 2, lazily supplies a single TranslateDaoImpl, and
 * wipes the table on request. Room calls createOpenHelper and createInvalidationTracker while
 * setting the database up, and the DAO and clearAllTables go through the helper they produce.
 */
package com.dc.angry.plugin_t_translate.db;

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

public final class TranslateDatabase_Impl extends TranslateDatabase {
   /**
    * volatile so that the double-checked creation in getTranslateDao hands a fully built DAO to
    * other threads.
    */
   public volatile TranslateDao translateDao;

   @Override
   public TranslateDao getTranslateDao() {
      if (this.translateDao != null) {
         return this.translateDao;
      }
      // The second null check under the lock keeps two racing threads from each creating a DAO;
      // later calls return the stored one without locking.
      synchronized (this) {
         if (this.translateDao == null) {
            this.translateDao = new TranslateDaoImpl(this);
         }
         return this.translateDao;
      }
   }

   @Override
   public void clearAllTables() {
      // Subject to Room's main-thread check before any rows are deleted.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `translate_table`");
         super.setTransactionSuccessful();
      } finally {
         // After the transaction ends, a full WAL checkpoint flushes the deletion to the main
         // file; VACUUM, which SQLite refuses inside a transaction, runs only when no outer
         // transaction is still open.
         super.endTransaction();
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      // Only translate_table is tracked, with no shadow tables or views.
      return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "translate_table");
   }

   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // Schema version 2; the two hash strings let RoomOpenHelper compare this schema with the
      // identity stored in room_master_table when the file is opened.
      final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
         @Override
         public void createAllTables(final SupportSQLiteDatabase db) {
            // md5 is nullable and has no unique constraint or index, so one key may end up with
            // several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS `translate_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `md5` TEXT, `content` TEXT NOT NULL, `insert_time` INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '35b74322731ae5460eda22b9637d6639')");
         }

         @Override
         public void dropAllTables(final SupportSQLiteDatabase db) {
            // Runs on destructive migration, such as a downgrade; registered callbacks are told
            // after the table is dropped.
            db.execSQL("DROP TABLE IF EXISTS `translate_table`");
            if (mCallbacks != null) {
               for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
                  ((RoomDatabase.Callback)mCallbacks.get(i)).onDestructiveMigration(db);
               }
            }
         }

         @Override
         public void onCreate(final SupportSQLiteDatabase db) {
            if (mCallbacks != null) {
               for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
                  ((RoomDatabase.Callback)mCallbacks.get(i)).onCreate(db);
               }
            }
         }

         @Override
         public void onOpen(final SupportSQLiteDatabase db) {
            // The open database is stored and the invalidation tracker is set up before the
            // callbacks run, so callbacks can already query through Room.
            mDatabase = db;
            internalInitInvalidationTracker(db);
            if (mCallbacks != null) {
               for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
                  ((RoomDatabase.Callback)mCallbacks.get(i)).onOpen(db);
               }
            }
         }

         @Override
         public void onPostMigrate(final SupportSQLiteDatabase db) {
         }

         @Override
         public void onPreMigrate(final SupportSQLiteDatabase db) {
            // Room removes its FTS sync triggers before a migration starts.
            DBUtil.dropFtsSyncTriggers(db);
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
            final HashMap<String, TableInfo.Column> _columnsTranslateTable = new HashMap<String, TableInfo.Column>(4);
            // Column arguments are name, type, not-null flag, primary-key position, default value
            // and creation source; only id is part of the primary key.
            _columnsTranslateTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            _columnsTranslateTable.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
            _columnsTranslateTable.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
            _columnsTranslateTable.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, null, 1));
            final HashSet<TableInfo.ForeignKey> _foreignKeysTranslateTable = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesTranslateTable = new HashSet<TableInfo.Index>(0);
            final TableInfo _infoTranslateTable = new TableInfo("translate_table", _columnsTranslateTable, _foreignKeysTranslateTable, _indicesTranslateTable);
            final TableInfo _existingTranslateTable = TableInfo.read(db, "translate_table");
            // Any difference in columns, foreign keys or indices fails validation, and the message
            // lists the expected and found layouts.
            if (!_infoTranslateTable.equals(_existingTranslateTable)) {
               return new RoomOpenHelper.ValidationResult(false, "translate_table(com.dc.angry.plugin_t_translate.db.ITranslateDao.Element).\n Expected:\n" + _infoTranslateTable + "\n Found:\n" + _existingTranslateTable);
            }
            return new RoomOpenHelper.ValidationResult(true, null);
         }
      }, "35b74322731ae5460eda22b9637d6639", "521b484f2241a4d7c15c0cb8cfc30460");
      final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
      return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
   }
}

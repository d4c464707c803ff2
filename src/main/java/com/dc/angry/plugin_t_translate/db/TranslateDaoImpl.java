/*
 * Room-backed implementation of TranslateDao over translate_table. Writes go through a prepared
 * insertion adapter and a shared delete statement, each wrapped in a transaction that is marked
 * successful only when the statement completes. The lookup takes a pooled query, reads the first
 * row and always releases both the cursor and the query.
 */
package com.dc.angry.plugin_t_translate.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TranslateDaoImpl implements TranslateDao {
   public final RoomDatabase __db;
   public final EntityInsertionAdapter<TranslateEntity> __insertionAdapterOfTranslateEntity;
   public final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

   public TranslateDaoImpl(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfTranslateEntity = new EntityInsertionAdapter<TranslateEntity>(__db) {
         @Override
         public String createQuery() {
            // nullif turns an id of 0, the default for a new entity, into NULL, so SQLite assigns
            // the next autoincrement id; OR ABORT makes a constraint failure, such as NULL content
            // against the NOT NULL column, throw instead of being skipped.
            return "INSERT OR ABORT INTO `translate_table` (`id`,`md5`,`content`,`insert_time`) VALUES (nullif(?, 0),?,?,?)";
         }

         @Override
         public void bind(final SupportSQLiteStatement stmt, final TranslateEntity value) {
            stmt.bindLong(1, value.id);
            if (value.md5 == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.md5);
            }
            if (value.content == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.content);
            }
            stmt.bindLong(4, value.insertTime);
         }
      };
      this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // STRFTIME('%s','now') gives seconds, which are multiplied by 1000 to match the
            // millisecond insert_time; a row exactly 86400000 ms old stays, and one a millisecond
            // older is deleted.
            final String _query = "DELETE FROM [translate_table] WHERE STRFTIME ('%s', 'now') * 1000 - [insert_time] > 86400000";
            return _query;
         }
      };
   }

   @Override
   public void insert(final TranslateEntity element) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         this.__insertionAdapterOfTranslateEntity.insert(element);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public void deleteExpired() {
      this.__db.assertNotSuspendingTransaction();
      final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteExpired.acquire();
      this.__db.beginTransaction();
      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // The shared statement is returned for reuse even when execution throws.
         this.__preparedStmtOfDeleteExpired.release(_stmt);
      }
   }

   @Override
   public String findContentByMd5(final String md5) {
      final String _sql = "SELECT content FROM translate_table WhERE md5 = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // A null md5 binds NULL, and md5 = NULL matches no row in SQL, so the result is then null.
      if (md5 == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, md5);
      }
      this.__db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
      try {
         final String _result;
         // With several rows for one md5, the first row the cursor yields is used; no row gives
         // null.
         if (_cursor.moveToFirst()) {
            final String _tmpContent;
            _tmpContent = _cursor.getString(0);
            _result = _tmpContent;
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }
}

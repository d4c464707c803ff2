/*
 * Room database holding the translation cache; create builds it under the given name plus ".db",
 * so "translate" becomes translate.db.
 */
package com.dc.angry.plugin_t_translate.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class TranslateDatabase extends RoomDatabase {
   public abstract TranslateDao getTranslateDao();

   public static TranslateDatabase create(Context context, String name) {
      RoomDatabase.Builder builder = Room.databaseBuilder(context, TranslateDatabase.class, name + ".db");
      // Lets DAO calls run on the main thread instead of having Room reject them; a downgrade of
      // the schema version on disk drops and recreates the tables.
      builder.allowMainThreadQueries();
      builder.fallbackToDestructiveMigrationOnDowngrade();
      return (TranslateDatabase)builder.build();
   }
}

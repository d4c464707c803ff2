/*
 * Process-wide holder of the cache database. init must run before getCachedTranslation or
 * saveTranslation, because both go through the database field it sets, and each init also purges
 * entries older than a day.
 */
package com.dc.angry.plugin_t_translate.db;

import android.content.Context;

public class TranslateDbManager {
   public static TranslateDbManager instance;
   public Context context;
   public TranslateDatabase database;

   public static TranslateDbManager getInstance() {
      if (instance == null) {
         instance = new TranslateDbManager();
      }

      return instance;
   }

   public String getCachedTranslation(String md5) {
      return instance.database.getTranslateDao().findContentByMd5(md5);
   }

   public void init(Context context) {
      instance.context = context;
      instance.database = TranslateDatabase.create(context, "translate");
      instance.database.getTranslateDao().deleteExpired();
   }

   public void saveTranslation(String md5, String result) {
      // Each save inserts a new row stamped with the current time, even when the key already has
      // one.
      TranslateDao.TranslateEntity entity = new TranslateDao.TranslateEntity(md5, result, System.currentTimeMillis());
      instance.database.getTranslateDao().insert(entity);
   }
}

/*
 * Data access contract for the translation cache: rows are keyed by an MD5 string, store the
 * translated text and the insertion time in milliseconds, and expire after a day.
 */
package com.dc.angry.plugin_t_translate.db;

public interface TranslateDao {
   // Removes translations stored more than a day ago
   void deleteExpired();

   void insert(TranslateDao.TranslateEntity element);

   /**
    * Returns null when no row has this md5.
    */
   String findContentByMd5(String md5);

   public static class TranslateEntity {
      public long id;
      public String md5;
      public String content;
      public long insertTime;

      public TranslateEntity(String md5, String content, long insertTime) {
         this.md5 = md5;
         this.content = content;
         this.insertTime = insertTime;
      }
   }
}

/*
 * Implements ITranslateService with a local cache and two remote sources. translate runs on a sub
 * thread and looks the text up in the database by an MD5 key. On a miss it tries GoogleTranslator,
 * then falls back to BiyingTranslator, saving any remote result to the cache before emitting it.
 * The lifecycle must run load before start: onServiceLoad stores the Config, and onServiceStart
 * uses its timeout and the injected IAndroidService, opening the database when the Android
 * onCreate event fires.
 */
package com.dc.angry.plugin_t_translate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugin_t_translate.db.TranslateDbManager;
import com.dc.angry.plugin_t_translate.log.TranslateErrorReporter;
import com.dc.angry.plugin_t_translate.translator.biying.BiyingTranslator;
import com.dc.angry.plugin_t_translate.translator.google.GoogleTranslator;
import com.dc.angry.utils.common.EncryptUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

@ServiceProvider(ITranslateService.class)
public class TranslateService implements ITranslateService, IServiceLifecycle<TranslateService.Config> {
   private TranslateService.Config config;
   IAndroidService mAndroidService;

   // Reduces a locale tag to the language code used for Google translation
   private String getGoogleLanguage(String targetLanguage) {
      // For example, "zh-hk" gives "zh-tw", "zh-cn" falls through to give "zh", "en-us" gives "en"
      // and "fr" is unchanged; the comparison is case-sensitive, so "zh-CN" gives "zh-tw".
      if (targetLanguage.contains("zh-") && !targetLanguage.equals("zh-cn")) {
         return "zh-tw";
      } else {
         return targetLanguage.contains("-") ? targetLanguage.substring(0, targetLanguage.indexOf("-")) : targetLanguage;
      }
   }

   @Override
   public void onServiceLoad(TranslateService.Config config) {
      this.config = config;
   }

   @Override
   public void onServiceStart() {
      // The database is opened only when onCreate arrives; until then TranslateDbManager has no
      // database, and the cache calls in translate would fail on it.
      this.mAndroidService.getLifeCycle().getOnCreate().subscribe((bundle) -> {
         TranslateDbManager.getInstance().init(this.mAndroidService.getContext());
      });
      // Needs onServiceLoad to have run first, since config is null until then.
      GoogleTranslator.getInstance().setTimeoutSeconds(this.config.timeOut);
   }

   @Override
   public void onServiceUnload() {
   }

   @Override
   public ITask<String> translate(String text, String originLanguage, String targetLanguage) {
      return Tasker.empty().runOnSubThread(UIHandler.INSTANCE.sub()).<String>hookMap((ctx, emitter) -> {
         // Null or empty text fails at once with error code 814001, without touching the cache.
         if (text != null && !text.equals("")) {
            // Cache key of a translation: MD5 of the text and the target language
            String id = EncryptUtils.encryptMD5ToString(text + targetLanguage);
            // The origin language is not part of the key, so the same text and target from
            // different origins share one entry; for text "hi" and target "fr" the key is the MD5
            // of "hifr".
            String cacheResult = TranslateDbManager.getInstance().getCachedTranslation(id);
            // An empty cached string counts as a miss.
            if (cacheResult != null && !cacheResult.equals("")) {
               Agl.d("此次翻译为缓存的翻译!");
               emitter.onSuccess(cacheResult);
            } else {
               // The reporter records text length and start time so that, on failure, the time
               // taken up to the error can be reported.
               TranslateErrorReporter reporter = new TranslateErrorReporter();
               reporter.setTextLength(text.length());
               reporter.setStartTime(System.currentTimeMillis());

               try {
                  String result = GoogleTranslator.getInstance().translate(text, originLanguage, this.getGoogleLanguage(targetLanguage));
                  // An empty result is turned into an exception, so it takes the same fallback
                  // path as a network failure and is never cached.
                  if (result.equals("")) {
                     throw new Exception("Google翻译内容为空!");
                  }

                  Agl.d("此次翻译为google翻译!");
                  TranslateDbManager.getInstance().saveTranslation(id, result);
                  emitter.onSuccess(result);
               } catch (Exception e) {
                  reporter.setEndTime(System.currentTimeMillis());
                  reporter.reportError(e);
                  // Google failed: fall back to the backend translation
                  BiyingTranslator.getInstance().requestTranslation(text, originLanguage, targetLanguage).await(new IAwait<IBaseGatewayService.GatewayRespondInfo>() {
                     @Override
                     public void onSubscribe(IDisposable d) {
                     }

                     @Override
                     public void onSuccess(IBaseGatewayService.GatewayRespondInfo value) {
                        // The gateway body must be JSON with a data object holding aim_content;
                        // that string is cached under the same key and emitted.
                        JSONObject body = JSON.parseObject(value.body);
                        JSONObject data = (JSONObject)body.get("data");
                        String result = data.get("aim_content").toString();
                        TranslateDbManager.getInstance().saveTranslation(id, result);
                        Agl.d("此次翻译为后端的必应翻译!");
                        emitter.onSuccess(result);
                     }

                     @Override
                     public void onError(Throwable error) {
                        // Only a failed fallback reaches the caller as an error; the first failure
                        // was only reported.
                        emitter.onError(ITranslateService.TranslateFactory.Translate_ERROR.create(error));
                     }
                  });
               }
            }

         } else {
            emitter.onError(ITranslateService.TranslateFactory.Translate_ERROR.create(814001));
         }
      }).toTask();
   }

   /**
    * Built by fastjson from the plugin config; timeOut comes from the google_translate_timeout key
    * and is passed to GoogleTranslator as seconds.
    */
   public static class Config {
      public final int timeOut;

      @JSONCreator
      public Config(@JSONField(name = "google_translate_timeout") int timeOut) {
         this.timeOut = timeOut;
      }
   }
}

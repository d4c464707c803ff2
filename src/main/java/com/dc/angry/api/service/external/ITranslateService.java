/*
 * Each TranslateFactory constant holds a fixed code and message, and every create overload ends in
 * the four-argument one that builds the TranslateEx.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

/** Translates a text into the target language; failures surface as TranslateEx from TranslateFactory. */
public interface ITranslateService {

    ITask<String> translate(String text, String originLanguage, String targetLanguage);

    enum TranslateFactory implements IExFactory<TranslateEx> {
        // 翻译时的错误
        Translate_ERROR            (814001  ,   "翻译失败"),
        ;
        private final int code;
        private final String message;

        TranslateFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public TranslateEx create() {
            // The cast selects create(Throwable), since a bare null would match create(Integer)
            // too.
            return create((Throwable) null);
        }

        /**
         * Only the sub-code is set; cause and sub-message stay null.
         */
        public TranslateEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public TranslateEx create(Throwable cause) {
            // The sub-message comes from the cause through DcEx.extractSubMessage; the sub-code
            // stays null.
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public TranslateEx create(Throwable cause, Integer subCode, String subMessage) {
            return new TranslateEx(this.message, this.code, cause, subCode, subMessage);
        }
    }

    class TranslateEx extends DcEx {

        /**
         * Private, so only code inside ITranslateService, such as the factory, can make one.
         */
        private TranslateEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }

    }
}

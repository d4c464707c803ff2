/*
 * Declares the app-update contract. checkAppUpdate takes one of the flag constants and yields a
 * Boolean through an ITask, and cancelUpdate stops the update. Failures surface as
 * UpdateServiceEx, which is built only through the nested enum factory, where each constant fixes
 * one numeric code and message.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface IDCUpdateAPPService {

    int UPDATE_FLAG_DEFAULT = 0;
    int UPDATE_FLAG_CHECK   = 1;            // 主动检查

    ITask<Boolean> checkAppUpdate(int flag);
    void cancelUpdate();

    /**
     * Every create overload funnels into the four-argument one, so that method is the single place
     * an exception is built from a constant's code and message.
     */
    enum UpdateServiceExFactory implements IExFactory<UpdateServiceEx> {

        // 版本检查请求的错误
        APP_UPDATE_GET_DATA_ERROR            (914001  ,   "请求应用是否更新时，服务端返回异常"),
        APP_UPDATE_GET_DAT_FORMAT_ERROR      (914003  ,   "数据解析异常"),

        ;
        private final int code;
        private final String message;

        UpdateServiceExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public UpdateServiceEx create() {
            // The cast selects create(Throwable); a bare null would match both create(Integer) and
            // create(Throwable) and fail to compile.
            return create((Throwable) null);
        }

        public UpdateServiceEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public UpdateServiceEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public UpdateServiceEx create(Throwable cause, Integer subCode, String subMessage) {
            return new UpdateServiceEx(this.message, this.code, cause, subCode, subMessage);
        }

    }

    class UpdateServiceEx extends DcEx {

        /**
         * Private, so only code inside this interface, in practice the factory, can construct one.
         */
        private UpdateServiceEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }

    }

}

/*
 * Declares the HTTP and download contract. Requests are described by a mutable HttpRequestInfo and
 * answered with an HttpReturnInfo body and header map. download takes a DownloadInfo, passes
 * progress to a callback as a DownloadProgress supplier, and ends with a Try holding either a
 * Boolean or a DownloadError. Other failures use NetEx from NetExFactory.
 */
package com.dc.angry.api.service.external;

import android.text.TextUtils;

import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.HashMap;
import java.util.Map;

public interface INetService {

    ITask<HttpReturnInfo> httpPost(final HttpRequestInfo requestInfo);
    ITask<HttpReturnInfo> httpGet(final HttpRequestInfo httpRequestInfo);
    /**
     * Because the result is a Try, cancellation or failure can come back as a DownloadError value
     * in a completed task. The callback receives a Func0 rather than a DownloadProgress, so it
     * calls that function to obtain the current progress.
     */
    ITask<Try<Boolean, DownloadError>> download(final DownloadInfo downloadInfo, Action1<Func0<DownloadProgress>> progress);

    final class DownloadInfo {
        // 请求下载的Url
        public String downloadPath;
        // 下载之后保存的路径
        public String savePath;
        // 下载的文件名称
        public String fileName;

        /**
         * TextUtils.isEmpty is true for null or "", so one missing field is enough. For example,
         * savePath "" with the other two set returns true.
         */
        public boolean paramInvalid() {
            return TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName);
        }
    }

    /**
     * 下载进度
     */
    class DownloadProgress {

        /** 已下载大小 */
        public long current;

        /** 文件总大小 */
        public long total;

        public DownloadProgress(long current, long total) {
            this.current = current;
            this.total = total;
        }

    }

    /**
     * reason tells a cancelled download from a failed one; info holds free text.
     */
    class DownloadError {
        public enum Reason {
            CANCEL,
            FAILED,
        }
        public Reason reason;
        public String info;

        public DownloadError(Reason reason, String info) {
            this.reason = reason;
            this.info = info;
        }
    }

    class HttpReturnInfo {

        /**
         * The header map is stored as given, not copied, so later changes to the caller's map show
         * through.
         */
        public HttpReturnInfo(String body, Map<String, String> header) {
            this.header = header;
            this.body = body;
        }
        public Map<String, String> header;
        public String body;
    }

    class HttpRequestInfo {

        /**
         * url has no default and stays null until set, unlike the other fields.
         */
        public String url;
        public String method = "POST";
        /**
         * Starts as an empty HashMap, so callers can put headers without a null check; method
         * defaults to POST and body to "".
         */
        public Map<String, String> header = new HashMap<>();
        public String body = "";

    }

    enum NetExFactory implements IExFactory<NetEx> {
        // http请求时的错误
        NET_HTTP_PARAMS_ERROR               (910001  ,   "http请求时，参数错误"),
        NET_REQUEST_FAILED                  (910002  ,   "http请求失败"),
        // 请求下载时的错误
        NET_DOWNLOAD_PARAMS_ERROR           (910003  ,   "请求下载时，参数错误"),
        NET_DOWNLOAD_FAILED                 (910004  ,   "下载请求失败")
        ;

        private final int code;
        private final String message;

        NetExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public NetEx create() {
            // There is no create(Integer) overload here, so create(null) resolves to
            // create(Throwable); adding one would make this call ambiguous and stop it compiling.
            return create(null);
        }

        @Override
        public NetEx create(Throwable cause) {
            return create(cause, null, DcEx.extractSubMessage(cause));
        }

        @Override
        public NetEx create(Throwable cause, Integer subCode, String subMessage) {
            return new NetEx(this.message, this.code, cause, subCode, subMessage);
        }
    }

    class NetEx extends DcEx {

        /**
         * Private, so only NetExFactory can construct it.
         */
        private NetEx(String message, int code, Throwable cause, Integer subCode, String subMessage) {
            super(message, code, cause, subCode, subMessage);
        }

    }

}

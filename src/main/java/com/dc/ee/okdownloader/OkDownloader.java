/*
 * Saves a single HTTP resource to a file with OkHttp and reports the outcome through a listener.
 * download checks and prepares the target directory on the calling thread, queues the request, and
 * returns a cancel handle at once. The body is then copied on OkHttp's callback thread in
 * fixed-size chunks, reporting progress after each one. Each failure is wrapped in a DownloadEx
 * whose reason tells which stage failed. The listener gets exactly one of onDownloadSuccess or
 * onDownloadFailed for each call, and setup failures arrive before download returns.
 */
package com.dc.ee.okdownloader;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkDownloader {
    /**
     * Unchecked exception handed to onDownloadFailed rather than thrown; the reason names the
     * stage that failed, and cause is set only when a lower-level exception exists.
     */
    public static class DownloadEx extends RuntimeException {
        public enum FailedReason {
            FAILED_WHEN_INITIAL("failed to create OkHttpClient request"),
            FAILED_WHEN_REQUEST("failed when request"),
            FAILED_WHEN_DOWNLOADING("failed when downloading content"),
            DOWNLOAD_CANCELLED("download been canceled"),

            // directory operates failed:
            DIRECTORY_NOT_A_DIRECTORY("saving path not exists OR not a directory"),
            FAILED_TO_CREATE_DIRECTORY("failed to create directory"),
            FAILED_TO_CREATE_FILE("failed to create file"),

            // SecurityException:
            SECURITY_FAILED("file or directory operates failed due to security check"),

            // download response code:
            CODE_404_CONTENT_NOT_FOUND("HTTP 404 Not Found"),
            CODE_NOT_404_BUT_ERROR("HTTP ERROR(not 404)"),

            // nullable parameters:
            NULL_RESPONSE_BODY("null response body");

            private String reasonString;

            FailedReason(String reasonString){ this.reasonString = reasonString; }
            public String getReasonString(){
                return reasonString;
            }
        }
        final FailedReason reason;
        DownloadEx(FailedReason reason){
            this.reason = reason;
        }
        DownloadEx(FailedReason reason, Throwable cause){
            super(cause);
            this.reason = reason;
        }

        /**
         * With a cause, the inner message is the cause's toString, as RuntimeException(Throwable)
         * sets it; without one it prints as "null".
         */
        @Override
        public String getMessage() {
            return "Failed Reason: " + reason + " " + reason.getReasonString() + ", Internal Reason: " + super.getMessage();
        }
        public FailedReason getReason(){
            return reason;
        }
    }


    public interface OnDownloadListener{
        void onDownloadSuccess(String absPath);
        void onDownloading(long current, long total);
        void onDownloadFailed(DownloadEx downloadEx);
    }
    public interface OnDownloadCancel{
        void cancel();
    }


    private static OkDownloader okDownloader;
    private final OkHttpClient okHttpClient;
    private OkDownloader(){
        okHttpClient = new OkHttpClient();
    }
    /**
     * Lazily creates the one shared instance, so every download reuses the same OkHttpClient.
     */
    public static OkDownloader get(){
        if(okDownloader == null) okDownloader = new OkDownloader();
        return okDownloader;
    }
    public OnDownloadCancel download(String savePath, final String saveName, String fromUrl, final int bufferSize, final OnDownloadListener listener) {
        // An AtomicBoolean lets the returned handle and the callback share a mutable flag;
        // calling cancel only sets it, and the copy loop checks it before each read.
        final AtomicBoolean isCancel = new AtomicBoolean(false);
        OnDownloadCancel onDownloadCancel = new OnDownloadCancel() { @Override public void cancel() { isCancel.set(true); } };
        // The save path must already exist as a directory; no request is made otherwise.
        if(!new File(savePath).isDirectory()) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.DIRECTORY_NOT_A_DIRECTORY)); return onDownloadCancel; }
        final File file = new File(savePath, saveName);
        boolean success;
        try{
            File parentFile = file.getParentFile();
            // The parent is normally savePath itself, but if saveName holds path separators,
            // missing subdirectories are created here; an existing non-directory parent counts as
            // failure.
            if (parentFile != null)
                success = parentFile.exists() ? parentFile.isDirectory() : parentFile.mkdirs();
            else
                success = false;
        } catch (SecurityException e) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.SECURITY_FAILED, e)); return onDownloadCancel; }
        if(!success) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_TO_CREATE_DIRECTORY)); return onDownloadCancel; }
        final Request okRequest;
        try{
            okRequest = new Request.Builder().url(fromUrl).build();
            // enqueue runs the callback asynchronously, so everything below happens after download
            // has returned.
            okHttpClient.newCall(okRequest).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_WHEN_REQUEST, e)); }
                @Override public void onResponse(Call call, Response response) {
                    int code = response.code();
                    // Any code other than 200, including other 2xx codes, counts as failure, with
                    // 404 reported apart from the rest.
                    if(code != 200) { if(response.body() != null) response.body().close(); listener.onDownloadFailed(new DownloadEx(code == 404 ? DownloadEx.FailedReason.CODE_404_CONTENT_NOT_FOUND : DownloadEx.FailedReason.CODE_NOT_404_BUT_ERROR)); Log.d("log_from_" + getClass().getName(), "onResponse: code = " + code); return; }
                    ResponseBody body = response.body();
                    if(body == null) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.NULL_RESPONSE_BODY)); return; }

                    // Sizes outside 4096 to 4194304 bytes fall back to 1048576; for example 1000
                    // becomes 1048576, while 8192 is kept.
                    final int bufferSizeFinal = (bufferSize < 4096 || bufferSize > 4194304) ? 1048576 : bufferSize;
                    final byte[] buffer = new byte[bufferSizeFinal];

                    InputStream is = null;
                    FileOutputStream fos = null;

                    try {
                        is = body.byteStream();
                        // total comes from Content-Length and is -1 when the server does not send
                        // it, so listeners must not assume a valid total.
                        long total = body.contentLength(), current = 0;
                        // Opening the stream creates or truncates the file; a
                        // FileNotFoundException here becomes FAILED_TO_CREATE_FILE.
                        fos = new FileOutputStream(file);
                        while (!isCancel.get()) {
                            int recordNow = is.read(buffer);
                            if(recordNow == -1) break;
                            fos.write(buffer, 0, recordNow);
                            current += recordNow;
                            listener.onDownloading(current, total);
                        }
                        // A cancel seen by the loop is reported as DOWNLOAD_CANCELLED, and the
                        // bytes already written stay in the file.
                        if(isCancel.get())
                            listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.DOWNLOAD_CANCELLED));
                        else
                            listener.onDownloadSuccess(file.getAbsolutePath());
                    } catch (FileNotFoundException e) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_TO_CREATE_FILE, e));
                    } catch (SecurityException e) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.SECURITY_FAILED, e));
                    } catch (Exception e) { listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_WHEN_DOWNLOADING, e));
                    } finally {
                        // Both streams are closed whatever the outcome; close errors are only
                        // printed, so the listener result already sent stands.
                        if (is != null)
                            try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                        if (fos != null)
                            try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            });
        }catch (Exception e){ listener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_WHEN_INITIAL, e)); }
        return onDownloadCancel;
    }
}

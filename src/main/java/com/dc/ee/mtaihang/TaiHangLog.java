/*
 * Provides a process-wide logger that forwards text or raw bytes, tagged with a module name, to
 * the "mtaihang" native library. The library is loaded only inside init, so every write and flush
 * first checks initNativeLibOk and returns -1 with a warning until init has succeeded. The public
 * write, writeln and flush methods lock the singleton, so native log calls never overlap.
 */
package com.dc.ee.mtaihang;

import android.util.Log;

public class TaiHangLog {
    private final static String TAG = "TaiHangLog";

    private static final TaiHangLog instance = new TaiHangLog();

    private boolean initNativeLibOk = false;

    private TaiHangLog() {
    }

    public static TaiHangLog getInstance(){
        return instance;
    }

    private static native int nativeLog(String moduleName, String txt, int isLn);
    private static native int nativeLog(String moduleName, byte[] data, int isLn);

    private static native int nativeLogFlush();

    private static native int nativeLogInit(String dirPath, String flag, long maxSize);

    /**
     * Returns -1 before a successful init, otherwise the native result; callers choose isLn, with
     * 0 from write and 1 from writeln.
     */
    private int write(String moduleName, String txt, int isLn) {
        if (!initNativeLibOk) {
            Log.w(TAG, "write: initNativeLibOk is false");
            return -1;
        }

        return nativeLog(moduleName, txt, isLn);
    }

    private int write(String moduleName, byte[] data, int isLn) {
        if (!initNativeLibOk) {
            Log.w(TAG, "write: initNativeLibOk is false");
            return -1;
        }

        return nativeLog(moduleName, data, isLn);
    }

    /**
     * 初始化泰杭日志记录模块
     * @param dirPath [in]存放在哪个文件夹
     * @param flag [in]标志字符串
     * @param maxSize [in]每个日志文件容纳的容量
     * @return 0表示成功，非0表示失败
     */
    public int init(String dirPath, String flag, long maxSize)
    {
        // The steps run in order and stop at the first failure: -1 if the library cannot load, -3
        // if nativeLogInit throws, and -2 if it returns nonzero. Only a full pass sets
        // initNativeLibOk to true, and nothing here sets it back to false.
        int ret = 0;
        try {
            System.loadLibrary("mtaihang");
        } catch (Throwable e) {
            Log.e(TAG, "init: error while load library", e);
            return -1;
        }

        try {
            ret = nativeLogInit(dirPath, flag, maxSize);
        } catch (Throwable e) {
            Log.e(TAG, "init: nativeLogInit got a exception", e);
            return -3;
        }

        if (ret != 0) {
            Log.e(TAG, "init: nativeLogInit failed");
            return -2;
        }

        initNativeLibOk = true;

        return 0;
    }

    public boolean isInitNativeLibOk() {
        return initNativeLibOk;
    }

    public int write(String moduleName, String txt) {
        // Locking the instance lets the flag check and the native call run as one step against
        // concurrent writers.
        synchronized (TaiHangLog.this) {
            return write(moduleName, txt, 0);
        }
    }

    public int write(String moduleName, byte[] data) {
        synchronized (TaiHangLog.this) {
            return write(moduleName, data, 0);
        }
    }

    public int writeln(String moduleName, String txt) {
        synchronized (TaiHangLog.this) {
            return write(moduleName, txt, 1);
        }
    }

    public int writeln(String moduleName, byte[] data) {
        synchronized (TaiHangLog.this) {
            return write(moduleName, data, 1);
        }
    }

    public int flush() {
        synchronized (TaiHangLog.this) {
            if (!initNativeLibOk) {
                Log.w(TAG, "write: initNativeLibOk is false");
                return -1;
            }

            return nativeLogFlush();
        }
    }
}

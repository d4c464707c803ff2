/*
 * Builds cache directory paths under either the app's internal cache or its external cache,
 * creating the directory along the way. The public getCacheDirPath(name, internal) is the core. It
 * resolves the base, removes a plain file sitting where the directory should be, creates missing
 * directories, and returns the path with a trailing separator so callers can append a file name.
 * The one-argument private overload picks internal storage only when WRITE_EXTERNAL_STORAGE is not
 * granted, and the named getters for crash, download, hotfix, log and picture paths all go through
 * it. Every path is resolved from the Context returned by Utils.getApp.
 */
package com.dc.angry.utils.common;

import android.Manifest;
import android.content.Context;

import java.io.File;

/******************** 功能 ********************
 * 获得缓存路径
 **********************************************/
public class CachePathUtils {
    public static final String DC_ROOT = "DCANGRY";
    public static final String DC_LOG_ROOT = "Log";
    /**
     * A nested path, so the log cache directory sits inside the Log directory.
     */
    public static final String DC_LOG_CACHE_ROOT = DC_LOG_ROOT + File.separator + "Cache";
    private static final String DC_DOWNLOAD_ROOT = "Download";
    private static final String DC_PICTURE_ROOT = "Picture";
    private static final String DC_XCRASH_ROOT = "XCrash";
    private static final String DC_HOTFIX_ROOT = "Hotfix";

    private CachePathUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获得缓存文件路径
     */
    private static String getCacheDirPath(String fileName) {
        // The permission is checked on every call, so the same name can resolve to internal or
        // external storage depending on the grant at that moment.
        return getCacheDirPath(fileName, !PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * 获得缓存文件路径
     */
    public static String getCacheDirPath(String fileName, boolean internalFile) {
        String path;
        if (internalFile) {
            path = getInternalCachePath(fileName);
        } else {
            // getExternalCachePath already ends with a separator, so the name is appended
            // directly; Download becomes <external cache>/Download/.
            String externalPath = getExternalCachePath();
            path = externalPath.isEmpty() ? getInternalCachePath(fileName) : externalPath + fileName + File.separator;
        }
        File target = new File(path);
        // A plain file with the directory's name would make mkdirs fail, so it is deleted first.
        if (target.exists() && target.isFile()) {
            target.delete();
        }

        if (!target.exists()) {
            // The mkdirs result is ignored; the path is returned whether or not the directory
            // could be created.
            target.mkdirs();
        }

        return path;
    }

    /************************************ * 获得公司文件存放路径 (根目录)**************************************/
    public static String getCompanyRoot() {
        String mainDir = SDCardUtils.getSDCardPathByEnvironment() + DC_ROOT + File.separator;
        new File(mainDir).mkdirs();
        return mainDir;
    }

    private static Context getContext() {
        return Utils.getApp();
    }

    /**
     * 获取崩溃日志文件路径
     **/
    public static String getCrashLogDirPath() {
        return getCacheDirPath(DC_XCRASH_ROOT);
    }

    /**
     * 获取下载文件路径
     **/
    public static String getDownloadDirPath() {
        return getCacheDirPath(DC_DOWNLOAD_ROOT);
    }

    /**
     * 获取下载文件路径
     **/
    public static String getDownloadFilePath(String fileName) {
        return getDownloadFilePath(fileName, false);
    }

    /**
     * 获取下载文件路径
     **/
    public static String getDownloadFilePath(String fileName, boolean temp) {
        // Example: getDownloadFilePath("a.apk", true) yields <download dir>/a.apk.temp, since the
        // download dir already ends with a separator.
        String pureFileName = temp ? fileName + ".temp" : fileName;
        return getDownloadDirPath() + pureFileName;
    }

    public static String getExternalCachePath() {
        // External storage is used only when it is mounted and the write permission is granted;
        // otherwise, or when getExternalCacheDir returns null, an empty prefix is returned.
        if (SDCardUtils.isSDCardEnableByEnvironment() && PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File file = getContext().getExternalCacheDir();
            if (file != null) {
                return file.getAbsolutePath() + File.separator;
            }
        }
        return "";
    }

    /**
     * 获取热修复目录路径
     **/
    public static String getHotfixDirPath() {
        return getCacheDirPath(DC_HOTFIX_ROOT);
    }

    /**
     * 获取热修复文件路径
     **/
    public static String getHotfixFilePath(String fileName) {
        return getHotfixDirPath() + fileName;
    }

    public static String getInternalCachePath(String fileName) {
        // Ends with a separator, like the external branch, so both branches of getCacheDirPath
        // return paths that a file name can be appended to.
        return getContext().getCacheDir().getAbsolutePath() + File.separator + fileName + File.separator;
    }

    /**
     * 获取app内部存储的目录 maybe 比较小 不建议存大文件
     */
    public static String getInternalFilePath() {
        return getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取Log缓存文件路径
     **/
    public static String getLogCacheDirPath() {
        return getCacheDirPath(DC_LOG_CACHE_ROOT);
    }

    /**
     * 获取Log文件路径
     **/
    public static String getLogDirPath() {
        return getCacheDirPath(DC_LOG_ROOT);
    }

    public static String getPicCacheDirPath() {
        return getCacheDirPath(DC_PICTURE_ROOT);
    }

    public static String getPicCacheFilePath(String fileName) {
        return getPicCacheDirPath() + fileName;
    }

    public static String getUrlFromRes(int resId) {
        // Builds the same android.resource scheme that SplashResourceUtils.getDisplayUri uses, for
        // a resource id of this app's package.
        return "android.resource://" + getContext().getPackageName() + "/" + resId;

    }
}

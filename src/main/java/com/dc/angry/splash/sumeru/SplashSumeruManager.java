/*
 * Keeps the splash configuration and the cached splash media on disk in step. The config is held
 * as JSON in preferences under CONFIG_KEY and is parsed lazily, once, into the config field. Media
 * files live in the internal cache directory named by CACHE_DIR_NAME, each named by the MD5 string
 * of its resource name, which is the same naming ConfigDownloadAwait uses when saving.
 * bindOnAgreeProtocol arranges a config fetch after the protocol is agreed, and hasCachedSplash
 * combines the version check with a scan for elements whose file exists. clearConfigCache drops
 * the stored JSON and the directory but leaves the in-memory config field as it is.
 */
package com.dc.angry.splash.sumeru;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCRemoteService;
import com.dc.angry.splash.entities.SplashElement;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.EncryptUtils;
import com.dc.angry.utils.common.FileIOUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashSumeruManager {

    public static final String CONFIG_KEY = "splash_sumeru_config";
    public static final String CACHE_DIR_NAME = "DCSplashResource";

    /**
     * Null until getConfig parses something; once set it is returned without rereading
     * preferences, so later writes to CONFIG_KEY are not seen through this instance.
     */
    public SplashConfig config = null;

    public final SplashConfig getConfig() {

        if (this.config != null) {
            return this.config;
        }

        // A parse failure is logged and leaves config null, which every caller here treats as
        // having no splash.
        try {
            String jsonStorage = (String) PreferManager.get(CONFIG_KEY, "");
            this.config = JSON.parseObject(jsonStorage, SplashConfig.class);
        } catch (Exception e) {
            Agl.e(e.getMessage());
        }

        return config;
    }

    public void bindOnAgreeProtocol(IAndroidService mAndroidService, IDCRemoteService mRemoteService, INetService mNetService) {
        // Each call adds a subscription; every agree-protocol event starts a fresh remote fetch
        // whose result is handled by a new ConfigDownloadAwait bound to this manager.
        mAndroidService.getLifeCycle()
                .getOnAgreeProtocol()
                .subscribe(
                        unused -> mRemoteService.getSplashConfig().await(new ConfigDownloadAwait(this, mNetService))
                );
    }

    /**
     * Example: app version 120 with max_version "118" counts as expired and clears the stored
     * config and media; with "120" or higher it stays valid.
     */
    public final boolean isVersionExpired(SplashConfig config) {
        try {
            int currentVersion = AppUtils.getAppVersionCode();
            int expireVersion = Integer.parseInt(config.max_version);
            if (currentVersion > expireVersion) {
                clearConfigCache();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }

    public List<SplashElement> getValidSplashElements() {
        List<SplashElement> items = new ArrayList<>();
        SplashConfig config = getConfig();

        if (config == null) {
            return items;
        }

        if (config.splash == null || config.splash.isEmpty()) {
            return items;
        }

        for (SplashElement e : config.splash) {
            if (TextUtils.isEmpty(e.getResource_name())) {
                continue;
            }

            // The name must match the one ConfigDownloadAwait renames its download to; files still
            // carrying the .temp suffix do not match, so unfinished downloads are skipped.
            String resourceNameEncode = EncryptUtils.encryptMD5ToString(e.getResource_name());

            File file = new File(CachePathUtils.getCacheDirPath(CACHE_DIR_NAME, true), resourceNameEncode);
            if (file.exists()) {
                items.add(e);
            }
        }

        return items;
    }

    public boolean hasCachedSplash() {
        SplashConfig config = this.getConfig();

        if (config == null) {
            return false;
        }

        // Runs before the disk scan; when the app version is newer, isVersionExpired has already
        // wiped the cache directory at this point.
        if (this.isVersionExpired(config)) {
            return false;
        }

        return !this.getValidSplashElements().isEmpty();
    }

    public final void clearConfigCache() {
        try {
            // Exceptions are swallowed so that cleanup called from error paths does not itself
            // throw.
            PreferManager.remove(CONFIG_KEY, "");
            FileIOUtils.deleteDir(new File(CachePathUtils.getCacheDirPath(CACHE_DIR_NAME, true)));
        } catch (Exception ignore) {
        }
    }
}

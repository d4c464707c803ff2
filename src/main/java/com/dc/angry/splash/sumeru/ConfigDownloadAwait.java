/*
 * Handles the remote splash config once it arrives. It validates the raw map, builds a
 * SplashConfig from its max_version and splash entries, starts downloads for media not yet cached,
 * and persists the config as JSON under SplashSumeruManager.CONFIG_KEY. It relies on the owner for
 * version checks and cache clearing, and on netService for the transfers. Downloads land as a
 * .temp file and are renamed to the MD5 name in the transfer callback once the download succeeded,
 * so readers looking for the final name skip files still being written or cut off. The config is
 * stored as soon as the downloads are started, not after they finish; getValidSplashElements later
 * keeps only elements whose file exists.
 */
package com.dc.angry.splash.sumeru;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.splash.entities.SplashElement;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.EncryptUtils;
import com.dc.angry.utils.common.TypeUtil;
import com.dc.angry.utils.sp.PreferManager;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ConfigDownloadAwait extends Tasker.StubAwait<Map<String, Object>> {
    public final SplashSumeruManager owner;
    public final INetService netService;

    public ConfigDownloadAwait(SplashSumeruManager owner, INetService netService) {
        this.owner = owner;
        this.netService = netService;
    }

    @Override
    public void onSuccess(Map<String, Object> data) {
        try {
            if (data == null || data.isEmpty()) {
                owner.clearConfigCache();
                return;
            }

            // Both keys are required; a response missing either is handled like an empty one and
            // wipes the cached config and media.
            if (!data.containsKey("max_version") || !data.containsKey("splash")) {
                owner.clearConfigCache();
                return;
            }

            SplashConfig config = new SplashConfig();

            config.max_version = (String) data.get("max_version");

            // The splash value arrives as a JSON string rather than a nested list, so it is parsed
            // separately into a List of SplashElement; a non-string value fails the cast and
            // reaches the outer catch, which clears the cache.
            config.splash = JSON.parseObject((String) data.get("splash"), TypeUtil.createPType(List.class, SplashElement.class));

            // An expired config is neither downloaded nor stored; when the app version is newer,
            // isVersionExpired has already cleared the cache.
            if (owner.isVersionExpired(config)) {
                return;
            }

            // An empty list returns before the save, so whatever config was stored earlier
            // remains.
            if (config.splash == null || config.splash.isEmpty()) {
                return;
            }

            for (SplashElement e : config.splash) {
                if (TextUtils.isEmpty(e.getResource_name())) {
                    continue;
                }

                INetService.DownloadInfo downloadInfo = new INetService.DownloadInfo();
                downloadInfo.downloadPath = e.getResource_name();
                String resourceNameEncode = EncryptUtils.encryptMD5ToString(e.getResource_name());

                downloadInfo.fileName = resourceNameEncode+".temp" ;
                downloadInfo.savePath = CachePathUtils.getCacheDirPath("DCSplashResource", true);

                File target = new File(downloadInfo.savePath, resourceNameEncode);

                // Media already cached under its final name is skipped, so repeated fetches
                // download only resource names not seen before.
                if (target.exists()) {
                    continue;
                }

                this.netService.download(downloadInfo, null).await(new Tasker.StubAwait<Try<Boolean, INetService.DownloadError>>() {
                    @Override
                    public void onSuccess(Try<Boolean, INetService.DownloadError> data) {
                        try {
                            File tempFile = new File(downloadInfo.savePath, downloadInfo.fileName);
                            // Only a finished download promotes the .temp file to the final
                            // name; a failed or cut-off one leaves it as .temp.
                            if (Boolean.TRUE.equals(data.val) && tempFile.exists()) {
                                tempFile.renameTo(target);
                            }
                        } catch (Exception ignoredException) {
                        }
                    }
                });
            }

            // Reached only when every check above passed, after all needed downloads have been
            // started.
            PreferManager.set(SplashSumeruManager.CONFIG_KEY, JSON.toJSONString(config));

        } catch (Exception e) {
            // Any exception, such as a failed cast or JSON parse, discards both the stored config
            // and the media directory.
            owner.clearConfigCache();
            e.printStackTrace();
        }
    }
}

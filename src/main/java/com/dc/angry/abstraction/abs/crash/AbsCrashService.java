/*
 * Base crash service that implements the shared parts of ICrashService. Custom keys go to the
 * CrashLogAdditive singleton, the app version is saved in preferences under CRASH_APP_VERSION, and
 * crash callbacks are registered with the backend log service when one is found. logException2
 * does nothing here.
 */
package com.dc.angry.abstraction.abs.crash;

import android.os.Process;

import com.dc.angry.abstraction.abs.exception.CrashLogAdditive;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ICrashService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.Map;

public abstract class AbsCrashService implements ICrashService {
    public static final String CRASH_APP_VERSION = "crash_app_version";
    private IBackendLogService backendLogService;

    /**
     * Looked up lazily and cached; while the lookup returns null the field stays null, so each
     * later call tries again.
     */
    private IBackendLogService getBackendLogService() {
        if (backendLogService == null) {
            backendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return backendLogService;
    }

    @Override
    public void addStackCustomKey(String key, String value) {
        Agl.i("AbsCrashService addStackCustomKey key:%s  value:%s", key, value);
        CrashLogAdditive.getInstance().putParam(key, value);
    }

    @Override
    public void setAppVersion(String appVersion) {
        PreferManager.set(CRASH_APP_VERSION, appVersion);
    }

    @Override
    public void registerCrashEvent(Action0 action0) {
        // Without a backend log service the callback is silently not registered.
        if (getBackendLogService() != null) {
            getBackendLogService().registerCrashCallback(action0);
        }
    }

    @Override
    public void sendSystemSignal(int signal) {
        // The signal is sent to this app's own process.
        Process.sendSignal(Process.myPid(), signal);
    }

    @Override
    public void logException2(int version, String category, String title, String content, Map<String, String> customParams){

    }
}

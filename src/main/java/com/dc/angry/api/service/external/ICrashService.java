package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action0;

import java.util.Map;

/** Crash reporting: custom keys and logs for the crash reports, the user and app version, crash callbacks. */
public interface ICrashService {
    void addStackCustomKey(String key, String value);

    void setCustomKey(String key, String value);

    void log(String log);

    void logException(String msg);

    void logException2(int category, String errorType, String errorMessage, String stackTrace, Map<String, String> extraInfo);

    void setAppVersion(String appVersion);

    void setUserId(String userId);

    void registerCrashEvent(Action0 action0);

    void sendSystemSignal(int signal);
}

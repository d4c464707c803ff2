/*
 * Keeps the NetworkLogInfo of each gateway request in flight, keyed by its trace key, between
 * start and end. At end the duration is set and a failed request is dumped as network broken.
 */
package com.dc.angry.inner.log;

import com.dc.angry.api.bean.log.NetworkLogInfo;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultNetworkLogDetector implements INetworkLogDetector {
    private final Map<String, NetworkLogInfo> mLogInfoMap = new ConcurrentHashMap<>();

    @Override
    public void start(String key, NetworkLogInfo logInfo) {
        logInfo.start();
        mLogInfoMap.put(key, logInfo);
    }

    @Override
    public NetworkLogInfo getLogInfo(String key) {
        return mLogInfoMap.get(key);
    }

    @Override
    public void end(String key) {
        NetworkLogInfo logInfo = mLogInfoMap.remove(key);
        if (logInfo == null) {
            return;
        }
        logInfo.end();
        if (!logInfo.isSuccess) {
            IBackendLogService backendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
            if (backendLogService != null) {
                backendLogService.dumpNetworkBroken(logInfo);
            }
        }
    }
}

package com.dc.angry.api.interfaces.log;

import com.dc.angry.api.bean.log.NetworkLogInfo;

/** Keeps the network log entry of each request between its start and its end. */
public interface INetworkLogDetector {
    void start(String key, NetworkLogInfo logInfo);
    NetworkLogInfo getLogInfo(String key);
    void end(String key);
}

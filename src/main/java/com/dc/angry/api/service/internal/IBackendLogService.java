/*
 * Takes the SDK's interaction, crash, ANR, broken-network and network-context records, with one
 * dump method for each. It also hands out the network log detector and accepts hooks from other
 * code: an action registered as a crash callback, and a supplier of extra stack text.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.arch.func.Func0;

import com.dc.angry.api.bean.log.NetworkLogInfo;

import com.dc.angry.api.bean.log.NetworkContextLogInfo;

import com.dc.angry.api.bean.log.CrashLogInfo;

import com.dc.angry.api.bean.log.AnrLogInfo;

import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.bean.log.InteractionLogInfo;
import com.dc.angry.base.arch.action.Action0;

/** Turns the SDK's own records into log lines. */
public interface IBackendLogService {
    void dumpInteraction(InteractionLogInfo logInfo);

    void registerCrashCallback(Action0 callback);
    INetworkLogDetector getNetworkDetector();

    /**
     * The supplier is a Func0, so its text is made each time the service calls it, not when it is
     * registered.
     */
    void registerExtraStackCallback(Func0<String> callback);

    void dumpCrash(CrashLogInfo crashLogInfo);

    void dumpAnr(AnrLogInfo anrLogInfo);

    void dumpNetworkBroken(NetworkLogInfo networkLogInfo);

    void dumpNetworkContext(NetworkContextLogInfo networkContextLogInfo);
}

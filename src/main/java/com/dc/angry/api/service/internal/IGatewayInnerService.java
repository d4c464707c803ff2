/*
 * Adds to the base gateway service. It checks readiness before sending, sends requests whose
 * answers come back raw or paired with a body converted to a given class, and takes listeners for
 * network changes. It also gives the gateway's token, key, secret and region.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import kotlin.Unit;

/** The SDK's own way to the gateway: connection state and monitors, typed requests, keys and tokens. */
public interface IGatewayInnerService extends IBaseGatewayService {
    boolean isGatewayPrepared();
    ITask<Unit> checkGatewayConnection();
    <T> ITask<Tuple2<GatewayRespondInfo, T>> distributeWithConvert(GatewayRequestInfo requestInfo, Class<T> cls);
    ITask<GatewayRespondInfo> distributeDiagnosis(GatewayRequestInfo requestInfo);
    /**
     * A listener added here hears of gateway network changes until it is passed to
     * unregisterGatewayMonitor.
     */
    void registerGatewayMonitor(IGatewayNetworkChangeListener monitor);
    void unregisterGatewayMonitor(IGatewayNetworkChangeListener monitor);
    void releaseRequester();
    String getRequestInfo();
    boolean isTraefikGateway();
    String getAuthorizationToken();
    String getGwKey();
    String getGwSecret();
    String getGameRegionId();
}

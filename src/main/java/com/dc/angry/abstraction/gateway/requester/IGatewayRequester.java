/*
 * Sends gateway requests over one protocol to one region, through a transmitter it prepares and
 * can destroy; connection changes go to one registered listener.
 */
package com.dc.angry.abstraction.gateway.requester;

import com.dc.angry.abstraction.gateway.bean.ProtocolType;
import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;

public interface IGatewayRequester {
    ITask<IBaseGatewayService.GatewayRespondInfo> request(IBaseGatewayService.GatewayRequestInfo info);

    /**
     * Completes with the prepared transmitter and how long preparing took (ms).
     */
    ITask<Tuple2<ITransmitter<?>, Long>> prepareTransmitter();

    void destroyTransmitter();

    ProtocolType protocol();

    int getRegionId();

    String getRegionName();

    RouteWiringData getInUseRouteWiringData();

    void registerGatewayConnectListener(IGatewayNetworkChangeListener listener);

    void removeGatewayConnectListener();

    String dump();

    boolean isConnectState();

    void setConnectState(boolean state);
}

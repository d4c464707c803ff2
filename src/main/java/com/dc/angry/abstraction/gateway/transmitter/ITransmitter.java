/*
 * Carries gateway requests to one host and port; prepare readies the link (T is what a prepared
 * link gives, such as the TCP client).
 */
package com.dc.angry.abstraction.gateway.transmitter;

import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.task.ITask;

public interface ITransmitter<T> {
    String getHost();

    String getPort();

    ITask<T> prepare();

    ITask<IBaseGatewayService.GatewayRespondInfo> transmit(IBaseGatewayService.GatewayRequestInfo info);

    void registerTransmitterStatusListener(ITransmitterStatusListener listener);

    void removeTransmitterStatusListener();
}

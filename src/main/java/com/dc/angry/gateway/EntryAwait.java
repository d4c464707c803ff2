/*
 * Relays the result of a resent request to the await stored with it in the retry queue, success
 * and error alike.
 */
package com.dc.angry.gateway;

import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.Tasker;

import java.util.Map;

public class EntryAwait extends Tasker.StubAwait<IBaseGatewayService.GatewayRespondInfo> {
    public final RetryQueue queue;
    public final Map.Entry entry;

    public EntryAwait(RetryQueue queue, Map.Entry entry) {
        super();
        this.queue = queue;
        this.entry = entry;
    }

    /**
     * The entry is raw, so its value is cast to IAwait before forwarding.
     */
    @Override
    public void onError(Throwable error) {
        ((IAwait) entry.getValue()).onError(error);
    }

    @Override
    public void onSuccess(IBaseGatewayService.GatewayRespondInfo target) {
        ((IAwait) entry.getValue()).onSuccess(target);
    }
}

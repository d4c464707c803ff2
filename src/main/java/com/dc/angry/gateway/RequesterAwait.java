/*
 * Receives the outcome of preparing a requester and hands it to the await manager shared with the
 * 10-second timeout task, cancelling that timer once a real result arrives.
 */
package com.dc.angry.gateway;

import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.base.arch.manager.IAwaitManager;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.time.SingleThread;

public class RequesterAwait extends Tasker.StubAwait<Tuple2<IGatewayRequester, Long>> {
    public final GatewayConnector connector;
    public final IAwaitManager mAwaitManager;
    public final Runnable mTimeoutTask;

    public RequesterAwait(GatewayConnector connector, IAwaitManager awaitManager, Runnable timeoutTask) {
        super();
        this.connector = connector;
        mAwaitManager = awaitManager;
        mTimeoutTask = timeoutTask;
    }

    @Override
    public void onSuccess(Tuple2<IGatewayRequester, Long> target) {
        // An empty manager means no one is left to receive the result, for instance after the
        // timeout reported first, so the freshly prepared transmitter is destroyed instead of left
        // open.
        if (mAwaitManager.isEmpty()) {
            target.getItem1().destroyTransmitter();
        } else {
            SingleThread.INSTANCE.cancel(mTimeoutTask);
            mAwaitManager.withSuccess(target);
        }
    }

    @Override
    public void onError(Throwable error) {
        // Cancelled before reporting so the timeout cannot fire a second error afterwards.
        SingleThread.INSTANCE.cancel(mTimeoutTask);
        mAwaitManager.withError(error);
    }
}

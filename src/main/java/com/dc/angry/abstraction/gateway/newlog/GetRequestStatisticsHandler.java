/*
 * Delivers timed messages for a GetRequestStatisticsProcessor: any message, whatever its code,
 * triggers owner.sendData() unless the failure count is zero.
 */
package com.dc.angry.abstraction.gateway.newlog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dc.angry.utils.log.Agl;

class GetRequestStatisticsHandler extends Handler {
    final GetRequestStatisticsProcessor owner;

    public GetRequestStatisticsHandler(GetRequestStatisticsProcessor owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Agl.i("GetRequestStatisticsProcessor failedCount: %d", owner.failedCount);
        // When nothing has failed, no report is sent and this method queues no further message.
        if(owner.failedCount == 0){
            return;
        }
        owner.sendData();
    }
}

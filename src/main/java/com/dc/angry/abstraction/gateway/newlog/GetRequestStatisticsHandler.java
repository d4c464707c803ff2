/*
 * Delivers timed messages for a GetRequestStatisticsProcessor: any message, whatever its code,
 * triggers owner.sendData() unless the failure count is zero, when it only queues the next check.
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
        // When nothing has failed, no report is sent; the next check is queued as sendData would.
        if(owner.failedCount == 0){
            sendEmptyMessageDelayed(GetRequestStatisticsProcessor.SEND_DATA_STATE, 3*60*1000);
            return;
        }
        owner.sendData();
    }
}

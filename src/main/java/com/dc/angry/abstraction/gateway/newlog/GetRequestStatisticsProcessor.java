/*
 * Counts failed requests through statistics() and reports the count as a "check_failed" event from
 * a Handler on the SingleThread looper. The first check is queued five minutes after construction.
 * Each sendData sends the count, resets it and queues another message three minutes later. The
 * handler skips sending while the count is zero and checks again three minutes later.
 */
package com.dc.angry.abstraction.gateway.newlog;

import android.os.Handler;

import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.time.SingleThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts failed requests and reports the count periodically.
 */
public class GetRequestStatisticsProcessor {
    public Handler mHandler;
    public static String CHECK_FAILED = "check_failed";
    public  static int SEND_DATA_STATE = 0x12;
    public int failedCount;
    Map<String, Object> statisticsMap = new HashMap<>();



    public GetRequestStatisticsProcessor(){
        mHandler = new GetRequestStatisticsHandler(this, SingleThread.INSTANCE.getLooper());
        mHandler.sendEmptyMessageDelayed(SEND_DATA_STATE, 5*60*1000);
    }

    /**
     * statisticsMap is reused, so every event carries the same map with failedCount overwritten.
     */
    public void sendData(){
        synchronized (this) {
            Agl.i("GetRequestStatisticsProcessor method sendData()");
            statisticsMap.put("failedCount", failedCount);
            AngrtLogUtilKt.angryLogEvent(CHECK_FAILED, statisticsMap);
            // The count is reset inside the same lock that statistics() uses, so no increment is
            // lost between the report and the reset.
            failedCount = 0;
            mHandler.removeMessages(SEND_DATA_STATE);
            mHandler.sendEmptyMessageDelayed(17, 3*60*1000);
        }
    }

    public void statistics(){
        synchronized (this) {
            Agl.i("GetRequestStatisticsProcessor method statistics()");
            failedCount++;
        }
     }
}

/*
 * Counts down in seconds on the thread that created it. Each TIMER_WHAT message lowers the count,
 * reports it through CallBack.currentTime and queues the next tick one second later. The count
 * ends when it drops below zero, calling finished, or when the watched TextView is collected,
 * without calling finished.
 */
package com.dc.plugin_extra_antiaddiction.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TimerHandler extends Handler {

    /*显示时间的view*/
    private WeakReference<TextView> viewFloatTimeTv;
    private long time;

    private CallBack callBack;

    public static final int TIMER_WHAT = 0x11;

    public TimerHandler(long time, WeakReference<TextView> viewFloatTimeTv) {
        this.time = time;
        this.viewFloatTimeTv = viewFloatTimeTv;
    }

    public TimerHandler(long time, WeakReference<TextView> viewFloatTimeTv, CallBack callBack) {
        this.time = time;
        this.viewFloatTimeTv = viewFloatTimeTv;
        this.callBack = callBack;
    }

    public void cancel() {
        this.removeMessages(TIMER_WHAT);
        this.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == TIMER_WHAT) {
            // Dropping pending ticks keeps only one in flight, so an extra send does not speed up
            // the clock.
            this.removeMessages(TIMER_WHAT);

            time--;
            // For example, with time 2 the ticks report 1 and then 0. The third tick makes -1 and
            // ends the count.
            if (time < 0 || viewFloatTimeTv.get() == null) {
                if (callBack != null && viewFloatTimeTv.get() != null) {
                    callBack.finished();
                }
                return;
            }

            if (callBack != null) {
                callBack.currentTime(time);
            }
            sendEmptyMessageDelayed(TIMER_WHAT, 1000);
        }
    }

    public void setTime(int time) {
        this.time = time;
    }

    public interface CallBack {
        public void finished();

        public void currentTime(long time);
    }
}

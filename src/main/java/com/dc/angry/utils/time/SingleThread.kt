/*
 * One background thread with a Looper, for timeouts and checks that must run one at a time:
 * asyncWait posts a runnable after a delay and cancel takes it back.
 */
package com.dc.angry.utils.time

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

object SingleThread {

    private val thread = HandlerThread("SingleThread").apply { isDaemon = true; start() }
    private val handler = Handler(thread.looper)

    fun getLooper(): Looper = thread.looper

    fun asyncWait(delayMillis: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayMillis)
    }

    fun cancel(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}

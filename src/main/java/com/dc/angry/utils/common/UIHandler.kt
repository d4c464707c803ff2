/*
 * The SDK's thread helper: posts to the main thread, runs work on a shared pool of sub threads,
 * schedules repeating checks, and gives Tasker its thread handlers (main() and sub()).
 */
package com.dc.angry.utils.common

import android.os.Handler
import android.os.Looper
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.api.ITaskThreadHandler
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object UIHandler {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val threadCount = AtomicInteger(0)
    private val subExecutor = Executors.newCachedThreadPool { r -> Thread(r, "dc_sub_${threadCount.getAndIncrement()}").apply { isDaemon = true } }
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "dc_schedule").apply { isDaemon = true } }

    private val threadHandler = object : ITaskThreadHandler {
        override fun handleInMainThread(action: Action0) {
            runOnUiThread(Runnable { action.call() })
        }

        override fun handleInSubThread(action: Action0) {
            runOnSubThread(Runnable { action.call() })
        }
    }

    fun main(): ITaskThreadHandler = threadHandler

    fun sub(): ITaskThreadHandler = threadHandler

    /**
     * Runs at once when already on the main thread, otherwise posts.
     */
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    fun runOnSubThread(runnable: Runnable) {
        subExecutor.execute(runnable)
    }

    fun postDelay(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    fun cancelPost(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    /**
     * First run after delay, then again delay after each run ends.
     */
    fun scheduledWithFixDelay(runnable: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
        scheduler.scheduleWithFixedDelay(runnable, delay, delay, unit)

    /**
     * Sleeps the calling thread; an interrupt ends the sleep early.
     */
    fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}

/*
 * Runs SDK work on one shared scheduled thread pool: immediate tasks, delayed tasks and fixed-rate
 * repeating tasks, plus posting to the Android main thread. Each pool call first runs
 * checkPoolState, which builds a new executor if the current one was shut down. The first pool is
 * built when the object initializes.
 */
package com.dc.angry.sdk_client.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object NThreadManager {

    private lateinit var pool: ScheduledExecutorService

    init {
        createThreadPool()
    }

    fun cancel(action: Runnable) {}

    private fun checkPoolState() {
        // A shut-down executor rejects new tasks, so a new one is created before anything is
        // scheduled.
        if (pool.isShutdown || pool.isTerminated) {
            synchronized(NThreadManager::class) {
                pool.shutdown() // Disable new tasks from being submitted
                // Recreate the pool once it has been shut down or terminated
                createThreadPool()
            }
        }
    }

    /**
     * Core pool size: twice the processor count with up to 4 processors,
     * otherwise the processor count
     */
    private fun createThreadPool() {
        val size = Runtime.getRuntime().availableProcessors()
        // Two processors give 4 threads, four give 8, and eight give 8; because core threads may
        // time out, idle threads end after 30 seconds.
        val _size = if (size <= 4) 2 * size else size
        pool = ScheduledThreadPoolExecutor(_size, ClientThreadFactory()).also {
            it.setKeepAliveTime(30L, TimeUnit.SECONDS)
            it.allowCoreThreadTimeOut(true)
        }
    }

    fun execute(action: Runnable) {
        checkPoolState()
        pool.schedule(action, 0, TimeUnit.MILLISECONDS)
    }

    fun executeOnMainThread(action: Runnable) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(action)
    }

    fun postDelay(action: Runnable, after: Long): ScheduledFuture<*> {
        checkPoolState()
        return pool.schedule(action, after, TimeUnit.MILLISECONDS)
    }

    /**
     * When delay is false the first run starts at once, otherwise after one interval; runs repeat
     * every interval milliseconds until the returned future is cancelled.
     */
    fun postSchedule(action: Runnable, interval: Long, delay: Boolean): ScheduledFuture<*> {
        checkPoolState()
        return pool.scheduleAtFixedRate(
            action,
            if (delay) interval else 0,
            interval,
            TimeUnit.MILLISECONDS
        )
    }

    private class ClientThreadFactory : ThreadFactory {
        private val threadNumber = AtomicInteger(1)
        private val group: ThreadGroup
        private val namePrefix: String

        /**
         * Threads are named sdk_client_pool-N-thread-M, where N counts factories and M counts
         * threads per factory, and are set to non-daemon at normal priority.
         */
        override fun newThread(r: Runnable): Thread {
            val t = Thread(
                group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0
            )
            if (t.isDaemon) t.isDaemon = false
            if (t.priority != Thread.NORM_PRIORITY) t.priority =
                Thread.NORM_PRIORITY
            return t
        }

        companion object {
            private val poolNumber = AtomicInteger(1)
        }

        init {
            val s = System.getSecurityManager()
            group = (if (s != null) s.threadGroup else Thread.currentThread().threadGroup)
            namePrefix = "sdk_client_pool-" + poolNumber.getAndIncrement() + "-thread-"
        }
    }
}

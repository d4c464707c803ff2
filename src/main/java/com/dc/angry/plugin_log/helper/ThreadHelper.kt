/*
 * Supplies the plugin's threads: a main-thread Handler, a bounded three-thread common pool and an
 * unbounded two-thread database pool. Both pool factories name each thread from a per-pool counter
 * plus DeviceUtil's stack thread id. Both install the same uncaught-exception handler, which
 * records an abort message and reports the first three failures. Rejected common-pool tasks are
 * reported once and then rethrown to the submitter. The log service used for reporting is looked
 * up lazily and cached once found.
 */
package com.dc.angry.plugin_log.helper

import android.os.Handler
import android.os.Looper
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.ILogInnerService
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.api.ITaskThreadHandler
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.log.Agl
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal object ThreadHelper : ITaskThreadHandler {

    /**
     * Cached result of getLogService; stays null until a lookup succeeds.
     */
    private var logService: ILogInnerService? = null
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val commonThreadCount = AtomicInteger(0)
    private val databaseThreadCount = AtomicInteger(0)
    /**
     * Latest abort text, or null if no pooled thread has died from an uncaught exception.
     */
    private val abortMessage = AtomicReference<String?>(null)
    private val uncaughtCount = AtomicInteger(0)
    private val rejectedCount = AtomicInteger(0)

    /**
     * With core and max both 3, the pool never grows past three threads. Once three tasks run and
     * 1000 wait, the next execute goes to onTaskRejected and throws. allowCoreThreadTimeOut lets
     * idle threads exit after 30 s, so an idle pool can drop to zero threads.
     */
    val commonExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
        /* corePoolSize = */ 3,
        /* maximumPoolSize = */ 3,
        /* keepAliveTime = */ 30,
        /* unit = */ TimeUnit.SECONDS,
        /* workQueue = */ LinkedBlockingDeque<Runnable>(1000),
        /* threadFactory = */ { r -> newCommonThread(r) },
        /* handler = */ { r, executor -> onTaskRejected(r, executor) }
    ).also { executor ->
        executor.allowCoreThreadTimeOut(true)
    }

    /**
     * Core equals max and the queue is unbounded, so tasks wait rather than being rejected for
     * capacity. The zero keep-alive only affects threads above the core, and there are none.
     */
    private val databaseExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
        /* corePoolSize = */ 2,
        /* maximumPoolSize = */ 2,
        /* keepAliveTime = */ 0L,
        /* unit = */ TimeUnit.MILLISECONDS,
        /* workQueue = */ LinkedBlockingDeque<Runnable>(),
        /* threadFactory = */ { r -> newDatabaseThread(r) }
    )

    private fun newCommonThread(runnable: Runnable): Thread {
        // getAndIncrement numbers threads from 0, so the first is named "log_thread_common_0-"
        // followed by the stack thread id.
        val threadSign = commonThreadCount.getAndIncrement()
        val stackThreadId = DeviceUtil.getStackThreadId()
        return Thread(runnable, "log_thread_common_${threadSign}-$stackThreadId").also { thread ->
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                onUncaughtException(t, e)
            }
        }
    }

    private fun Action0?.runCommonAction() {
        this?.call()
    }

    private fun newDatabaseThread(runnable: Runnable): Thread {
        val threadSign = databaseThreadCount.getAndIncrement()
        val stackThreadId = DeviceUtil.getStackThreadId()
        return Thread(runnable, "log_thread_database_${threadSign}-$stackThreadId").also { thread ->
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                onUncaughtException(t, e)
            }
        }
    }

    private fun Action0?.runDatabaseAction() {
        this?.call()
    }

    /**
     * Only accessor for the database pool; nothing else in this object submits to it.
     */
    fun getDatabaseExecutor(): ThreadPoolExecutor {
        return databaseExecutor
    }

    fun postDelayed(delay: Long, r: Runnable) {
        mainHandler.postDelayed(r, delay)
    }

    internal fun onTaskRejected(
        runnable: Runnable,
        executor: ThreadPoolExecutor
    ) {
        // Built once so the reported, logged and thrown exceptions carry the same text.
        val message = "Task $runnable rejected from $executor"
        // only the first rejection is reported to the log service
        if (rejectedCount.getAndIncrement() < 1) {
            getLogService()?.internal(RejectedExecutionException(message))
        }
        // Logged on every rejection; the count shown is after the increment, so the first
        // rejection prints 1.
        Agl.e("ThreadHelper.rejectedExecutionExceptionHandler: rejectedCount = ${rejectedCount.get()}, message = $message")
        // Rethrowing makes the caller's execute() fail, as the default abort policy would.
        throw RejectedExecutionException(message)
    }

    internal fun onUncaughtException(
        thread: Thread,
        throwable: Throwable
    ) {
        // Overwritten on each failure, so it holds the latest one; the throwable text is cut to
        // 1000 characters.
        abortMessage.set("Aborted due to previously uncaught exception in the '${thread.name}' thread: ${throwable.toString().take(1000)}")
        // only the first three uncaught exceptions are reported to the log service
        if (uncaughtCount.getAndIncrement() < 3) {
            getLogService()?.internal(throwable)
        }
        Agl.e("ThreadHelper.uncaughtExceptionHandler: uncaughtCount = ${uncaughtCount.get()}, thread = ${thread.name}, throwable = $throwable")
    }

    fun getAbortMessage() = abortMessage.get()

    private fun getLogService(): ILogInnerService? {
        // The lookup result is stored even when null, so a failed lookup is retried on the next
        // call.
        var logService = logService
        if (logService == null) {
            logService = ServiceFinderProxy.findService(
                ILogInnerService::class.java
            )
        }
        this.logService = logService
        return logService
    }

    /**
     *
     * @param [action] Action0?
     */
    override fun handleInMainThread(action: Action0?) {
        // A null action is posted but does nothing when run.
        mainHandler.post {
            action.runCommonAction()
        }
    }

    /**
     *
     * @param [action] Action0?
     */
    override fun handleInSubThread(action: Action0?) {
        // Runs on the common pool, not the database pool. It can throw RejectedExecutionException
        // when the common queue is full.
        commonExecutor.execute {
            action.runDatabaseAction()
        }
    }
}

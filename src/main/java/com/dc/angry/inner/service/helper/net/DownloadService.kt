/*
 * Wraps OkDownloader's callback-based download in tasks that finish with a Try holding true on
 * success or a DownloadError otherwise. Both public entry points build a task whose body launches
 * a coroutine on the Default dispatcher. That coroutine suspends in downloadSuspend until
 * DownloadListener resumes it from OkDownloader's success or failure callback. Before each
 * transfer, onDownloadStart receives an action that cancels it, and progress is forwarded to
 * onProcess. downloadChain repeats this over rewritten URLs, ending early on a cancel.
 */
package com.dc.angry.inner.service.helper.net

import com.dc.angry.api.service.external.INetService
import com.dc.angry.base.arch.Try
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.log.Agl
import com.dc.ee.okdownloader.OkDownloader
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadService {
    companion object {
        @JvmStatic
        fun download(
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0?>,
            onProcess: Action1<INetService.DownloadProgress>
        ): ITask<Try<Boolean, INetService.DownloadError?>> {
            // The task body runs launchDownload with the task's await, so the download starts only
            // when the task runs this body, and the result arrives through that await.
            return ITask<Try<Boolean, INetService.DownloadError?>> { given0: IAwait<Try<Boolean, INetService.DownloadError?>> ->
                launchDownload(
                    info,
                    onDownloadStart,
                    onProcess,
                    given0
                )
            }
        }

        // Tries each processed download URL in turn until one succeeds or the download is cancelled.
        @JvmStatic
        fun downloadChain(
            processors: Iterator<DownloadProcessor>,
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0?>,
            onProcess: Action1<INetService.DownloadProgress>
        ): ITask<Try<Boolean, INetService.DownloadError?>> {
            // This version builds its task through Tasker.from and converts it with toTask, and
            // launchDownloadChain completes the await it is handed.
            return Tasker.from { given0: IAwait<Try<Boolean, INetService.DownloadError?>> ->
                launchDownloadChain(
                    processors,
                    onProcess,
                    info,
                    onDownloadStart,
                    given0
                )
            }.toTask()
        }

        /**
         * Advances the iterator it is given, so each processor is used at most once and a later
         * call with the same iterator starts where this one stopped.
         */
        private fun launchDownloadChain(
            processors: Iterator<DownloadProcessor>,
            onProcess: Action1<INetService.DownloadProgress>,
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0?>,
            await: IAwait<Try<Boolean, INetService.DownloadError?>>
        ) {
            CoroutineScope(Dispatchers.Default).launch {
                try {
                // Holds the error from the most recent failed attempt and stays null until an
                // attempt fails.
                var e: INetService.DownloadError? = null
                while (true) {
                    if (processors.hasNext()) {
                        val processor = processors.next()
                        // A progress of (-1, -1) is sent before each attempt, ahead of the real
                        // byte counts that come from the listener.
                        onProcess.call(
                            INetService.DownloadProgress(
                                -1, -1
                            )
                        )
                        // A fresh DownloadInfo is built so the caller's info keeps its own
                        // downloadPath. Only the path is replaced by the processor's output, while
                        // fileName and savePath are copied. With two processors where the first
                        // fails and the second succeeds, two copies are made and the await gets
                        // Try(true, null).
                        val copy = INetService.DownloadInfo()
                        val downloadPath = info.downloadPath
                        val processed = processor.process(downloadPath)
                        copy.downloadPath = processed
                        copy.fileName = info.fileName
                        copy.savePath = info.savePath
                        Agl.lm("NetService downloadInternal authedUrl = $processed")
                        val t = downloadSuspend(copy, onDownloadStart, onProcess)
                        if (t.`val`) {
                            await.onSuccess(Try<Boolean, INetService.DownloadError?>(true, null))
                            break
                        }
                        // DownloadListener always pairs a false value with an error, so err is
                        // non-null here.
                        e = t.err!!
                        if (e.reason === INetService.DownloadError.Reason.CANCEL) {
                            // A cancel ends the chain at once, and no further processor is tried.
                            await.onSuccess(Try(false, INetService.DownloadError(e.reason, e.info)))
                            break
                        }
                    } else {
                        // Reached once the iterator runs out. The last failure is reported with
                        // reason FAILED and that attempt's info, or "no download processor" when none ran.
                        await.onSuccess(Try(false, INetService.DownloadError(
                            INetService.DownloadError.Reason.FAILED,
                            if (e != null) e.info else "no download processor"
                        )))
                        break
                    }
                }
                } catch (throwable: Throwable) {
                    await.onError(throwable)
                }
            }
        }

        private fun launchDownload(
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0?>,
            onProcess: Action1<INetService.DownloadProgress>,
            await: IAwait<Try<Boolean, INetService.DownloadError?>>
        ) {
            // A throwable raised while starting the download, for example from onDownloadStart or
            // OkDownloader.download, goes to onError. A cancel or a failed transfer instead
            // arrives through onSuccess as a Try with false.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    val t = downloadSuspend(info, onDownloadStart, onProcess)
                    await.onSuccess(t)
                } catch (throwable: Throwable) {
                    await.onError(throwable)
                }
            }
        }
        /**
         * Wraps OkDownloader's cancel handle in a CancelAction and passes it to onDownloadStart
         * before suspending. The coroutine resumes when DownloadListener calls resume.
         */
        private suspend fun downloadSuspend(
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0?>,
            onProcess: Action1<INetService.DownloadProgress>
        ) = suspendCoroutine<Try<Boolean, INetService.DownloadError?>> { continuation: Continuation<Try<Boolean, INetService.DownloadError?>> ->
            onDownloadStart.call(
                CancelAction(
                    OkDownloader.get().download(
                        info.savePath,
                        info.fileName,
                        info.downloadPath,
                        4096,
                        DownloadListener(continuation, onProcess)
                    )
                )
            )
        }

        /**
         * Adapts OkDownloader's cancel handle to Action0, so callers can cancel without holding an
         * OkDownloader type.
         */
        private class CancelAction(private val cancel: OkDownloader.OnDownloadCancel) : Action0 {
            override fun call() {
                cancel.cancel()
            }
        }

        /**
         * Resumes the suspended coroutine on success or failure, and only forwards progress in
         * between.
         */
        private class DownloadListener(
            private val continuation: Continuation<Try<Boolean, INetService.DownloadError?>>,
            private val onProgress: Action1<INetService.DownloadProgress>
        ) : OkDownloader.OnDownloadListener {
            override fun onDownloadFailed(downloadEx: OkDownloader.DownloadEx) {
                Agl.lm("NetService onDownloadFailed downloadEx = " + downloadEx.message)
                val t: Try<Boolean, INetService.DownloadError?>
                // DOWNLOAD_CANCELLED maps to CANCEL, which downloadChain treats as final. Every
                // other reason maps to FAILED, which lets the chain try the next processor. In
                // both cases the error info is downloadEx.toString().
                if (downloadEx.reason === OkDownloader.DownloadEx.FailedReason.DOWNLOAD_CANCELLED) {
                    t = Try(false, INetService.DownloadError(
                        INetService.DownloadError.Reason.CANCEL,
                        downloadEx.toString()
                    ))
                } else {
                    t = Try(false, INetService.DownloadError(
                        INetService.DownloadError.Reason.FAILED,
                        downloadEx.toString()
                    ))
                }
                continuation.resume(t)
            }

            override fun onDownloadSuccess(s: String) {
                Agl.lm("NetService onDownloadSuccess s = $s")
                continuation.resume(Try(true, null))
            }

            /**
             * current and total are passed to onProgress without change.
             */
            override fun onDownloading(current: Long, total: Long) {
                onProgress.call(
                    INetService.DownloadProgress(
                        current,
                        total
                    )
                )
                Agl.lm("NetService onDownloading current = $current, total = $total")
            }
        }

    }
}

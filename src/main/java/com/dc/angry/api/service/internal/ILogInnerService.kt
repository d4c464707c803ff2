package com.dc.angry.api.service.internal

/** The log service's side for the SDK itself: internal errors, and the hand-over of queued lines. */
interface ILogInnerService {
    fun internal(throwable: Throwable)

    /** Called with the log service once it is ready; the callback answers how many lines it handed on. */
    fun registerInitCallback(popCachedLogs: (ILogService) -> Int)
}

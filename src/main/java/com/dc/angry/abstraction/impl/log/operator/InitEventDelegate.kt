/*
 * Reports initialization lifecycle events to AKLogger under the "android_init" category.
 * logInitStart sets the trace id and start time that every later call reads, and the success,
 * failure and finish methods report a duration measured from that start. Call logInitStart first:
 * until then the trace id is empty and the start time is 0, so a duration equals the current epoch
 * milliseconds. Each event is converted to JSON and sent on a background thread through
 * UIHandler.runOnSubThread.
 */
package com.dc.angry.abstraction.impl.log.operator

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.ex.IBusinessCodeException
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.UIHandler

import java.util.Date

/**
 * 初始化生命周期相关日志委托
 */
object InitEventDelegate {
    data class InitLogInfo(
            var traceId: String,
            var duration: Long,
            var timestamp: Long
    )

    data class ErrorInitInfo(
            var traceId: String,
            var duration: Long,
            var errorCode: Int,
            var errMessage: String
    )

    /**
     * 初始化链路标识
     */
    private var mInitTraceId = ""

    /**
     * 初始化开始时间
     */
    private var mInitStartTime: Long = 0

    /**
     * 初始化流程整体完结时上报 2004，只执行一次
     */
    private var mFinishAction: Action0? = Action0 {
        // Duration and timestamp each read the clock separately, so they may differ by a
        // millisecond.
        val info = InitLogInfo(mInitTraceId, System.currentTimeMillis() - mInitStartTime, System.currentTimeMillis())
        logEvent("init_2004", info)
    }

    /**
     * 记录客户端异常事件
     *
     * @param e         异常场景
     * @param actionId  埋点ID
     * @param duration  用时
     * @param traceId   客户端传入的TraceId
     */
    @JvmStatic
    fun logClientErrorEvent(e: Throwable, actionId: String, duration: Long, traceId: String) {
        val info = toErrorLogInfo(e)
        // The client trace id is appended to the init trace id, e.g. "abc" and "x" give "abc-x",
        // or "-x" before logInitStart.
        info.traceId = "$mInitTraceId-$traceId"
        info.duration = duration
        logEvent(actionId, info)
    }

    /**
     * 记录客户端事件
     *
     * @param actionId  埋点ID
     * @param duration  用时
     * @param traceId   客户端传入的TraceId
     */
    @JvmStatic
    fun logClientInvokeEvent(actionId: String, duration: Long, traceId: String) {
        val info = InitLogInfo("$mInitTraceId-$traceId", duration, System.currentTimeMillis())
        logEvent(actionId, info)
    }

    private fun logEvent(actionId: String, initLog: Any) {
        // The timestamp is taken here on the calling thread, so it records when the event happened
        // rather than when the background task runs.
        val timestamp = DateUtil.getISO8601Timestamp(Date())
        UIHandler.runOnSubThread {
            // Serializing to a string and parsing it back turns the data class into a JSONObject
            // keyed by its property names.
            AKLogger.event("android_init", actionId, JSONObject.parseObject(JSON.toJSONString(initLog)), timestamp)
        }
    }

    /**
     * 游戏初始化失败 2012
     *
     * @param e 异常信息
     */
    @JvmStatic
    fun logGameInitFailed(e: Throwable) {
        val info = toErrorLogInfo(e)
        logEvent("init_2012", info)
    }

    /**
     * 游戏初始化成功 2011
     */
    @JvmStatic
    fun logGameInitSuccess() {
        val info = InitLogInfo(mInitTraceId, System.currentTimeMillis() - mInitStartTime, System.currentTimeMillis())
        logEvent("init_2011", info)
    }

    /**
     * 标志初始化模块结束 2001
     */
    @JvmStatic
    fun logInitBaseEnd() {
        val info = InitLogInfo(mInitTraceId, System.currentTimeMillis() - mInitStartTime, System.currentTimeMillis())
        logEvent("init_2001", info)
    }

    /**
     * 初始化失败 2003
     *
     * @param e 异常信息
     */
    @JvmStatic
    fun logInitFailed(e: Throwable) {
        val info = toErrorLogInfo(e)
        logEvent("init_2003", info)
    }

    /**
     * 需在初始化等流程整体完结时调用
     */
    @JvmStatic
    fun logInitFinish() {
        // Nothing happens while the trace id is empty, and the action stays pending so a later
        // call can still report. Once the action runs it is set to null, so 2004 is sent at most
        // once.
        if (!TextUtils.isEmpty(mInitTraceId) && mFinishAction != null) {
            mFinishAction?.call()
            mFinishAction = null
        }
    }

    /**
     * 启动初始化 2000
     *
     * @param traceId 初始化调用TraceId
     */
    @JvmStatic
    fun logInitStart(traceId: String) {
        mInitStartTime = System.currentTimeMillis()
        mInitTraceId = traceId
        val info = InitLogInfo(mInitTraceId, 0, mInitStartTime)
        logEvent("init_2000", info)
    }

    /**
     * 初始化成功 2002
     */
    @JvmStatic
    fun logInitSuccess() {
        val info = InitLogInfo(mInitTraceId, System.currentTimeMillis() - mInitStartTime, System.currentTimeMillis())
        logEvent("init_2002", info)
    }

    /**
     * 将异常转化为日志数据
     *
     * @param e 异常
     * @return 错误日志数据
     */
    @JvmStatic
    fun toErrorLogInfo(e: Throwable): ErrorInitInfo {
        // Exceptions without a business code get -1, and the message holds the full stack trace
        // rather than just the exception text.
        val code = if (e is IBusinessCodeException) e.code.toInt() else -1
        return ErrorInitInfo(mInitTraceId, System.currentTimeMillis() - mInitStartTime, code, Log.getStackTraceString(e))
    }
}

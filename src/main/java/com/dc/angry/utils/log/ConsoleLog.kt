/*
 * Sends log messages to one of two action tables, either android.util.Log directly or the
 * orhanobut Logger with a pretty format, depending on isSystemLog at the time of each call. Every
 * public method hands its work to call, which runs it only while debug mode is on and catches any
 * Throwable. Because the Func0 overloads evaluate their supplier inside call, the supplier is
 * never invoked when debug mode is off. The toggles have no required order and take effect on the
 * next log call.
 */
package com.dc.angry.utils.log

import android.util.Log
import android.util.SparseArray
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.utils.log.api.ILogger
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

class ConsoleLog : ILogger {

    /**
     * Starts false, so nothing is logged until toggleDebugMode(true) is called.
     */
    private var debugMode: Boolean = false

    /**
     * False selects table 1 (orhanobut Logger); true selects table 0 (android.util.Log).
     */
    private var isSystemLog: Boolean = false

    private val TAG = "SDK-B-Z-S: "

    // Key 0: android.util.Log actions, key 1: orhanobut Logger actions
    private val loggerMap = SparseArray<Map<P, Action2<String, Array<out Any>?>>>()

    init {
        val format = PrettyFormatStrategy
                .newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(9)
                .tag(TAG)
                .build()
        Logger.addLogAdapter(AndroidLogAdapter(format))
        // android.util.Log takes no format arguments, so this table formats the text through
        // createMessage before logging it.
        loggerMap.put(0, hashMapOf(
                P.d to Action2<String, Array<out Any>?> { s, arrayOf -> Log.d(TAG, this.createMessage(s, arrayOf)) },
                P.e to Action2<String, Array<out Any>?> { s, arrayOf -> Log.e(TAG, this.createMessage(s, arrayOf)) },
                P.i to Action2<String, Array<out Any>?> { s, arrayOf -> Log.i(TAG, this.createMessage(s, arrayOf)) },
                P.v to Action2<String, Array<out Any>?> { s, arrayOf -> Log.v(TAG, this.createMessage(s, arrayOf)) },
                P.w to Action2<String, Array<out Any>?> { s, arrayOf -> Log.w(TAG, this.createMessage(s, arrayOf)) }
        ))
        // A non-null array is spread into Logger's format arguments; a null array uses the
        // single-argument overload.
        loggerMap.put(1, hashMapOf(
                P.d to Action2<String, Array<out Any>?> { s, arrayOf -> if (null != arrayOf) Logger.d(s, *arrayOf) else Logger.d(s) },
                P.e to Action2<String, Array<out Any>?> { s, arrayOf -> if (null != arrayOf) Logger.e(s, *arrayOf) else Logger.e(s) },
                P.i to Action2<String, Array<out Any>?> { s, arrayOf -> if (null != arrayOf) Logger.i(s, *arrayOf) else Logger.i(s) },
                P.v to Action2<String, Array<out Any>?> { s, arrayOf -> if (null != arrayOf) Logger.v(s, *arrayOf) else Logger.v(s) },
                P.w to Action2<String, Array<out Any>?> { s, arrayOf -> if (null != arrayOf) Logger.w(s, *arrayOf) else Logger.w(s) }
        ))
    }

    private fun currentLogger(): Map<P, Action2<String, Array<out Any>?>> = loggerMap[if (!isSystemLog) 1 else 0]

    /**
     * A null item2 becomes an empty array, so createMessage leaves the text unformatted: ("x %d",
     * null) becomes ("x %d", []) and logs "x %d".
     */
    private fun argStruct(arg: Func0<Tuple2<String, Array<out Any>?>>): Tuple2<String, Array<out Any>?> = arg.call().run {
        if (null == this.item2) Tuple2<String, Array<out Any>?>(this.item1, arrayOf())
        else this
    }

    /**
     * Any exception is printed rather than thrown, so a bad format string or a missing level never
     * reaches the caller.
     */
    private fun call(action: Action0) {
        if (debugMode) {
            try {
                action.call()
            } catch (err: Throwable) {
                err.printStackTrace()
            }
        }
    }

    private fun createMessage(message: String, args: Array<out Any>?): String {
        var msg = message
        // Formatting runs only when there are arguments, so a message such as "100%" with no args
        // is logged as is.
        if (args != null && args.isNotEmpty()) {
            msg = String.format(message, *args)
        }
        return msg
    }

    // File name of the calling frame, without its extension
    private fun getClassName(): String {
        if (!debugMode) {
            return ""
        }
        val stackTrace = Thread.currentThread().stackTrace
        // This takes the file name of frame index 5 and strips ".java" or ".kt", so
        // "MainActivity.kt" becomes "[MainActivity]". A shorter stack gives "[ConsoleLog]", and a
        // null file name gives "[null]".
        return if (stackTrace.size > 5) "[${stackTrace[5]?.fileName?.replace(Regex("(\\.java|\\.kt)"), "")}]"
        else "[ConsoleLog]"
    }

    /**
     * getValue throws NoSuchElementException for any level missing from the table; call catches
     * it.
     */
    private fun getLogAction(level: P) = currentLogger().getValue(level)

    override fun d(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call {
            // The Tuple2 is turned into a Pair only to destructure it into the message and args
            // for the action.
            argStruct(arg).run { this.item1 to this.item2 }.run {
                getLogAction(P.d).call(this.first, this.second)
            }
        }
    }

    /**
     * A vararg is never null, so a call with no arguments passes an empty array.
     */
    override fun d(msg: String, vararg obj: Any) {
        call {
            getLogAction(P.d).call(msg, obj)
        }
    }

    override fun e(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call {
            argStruct(arg).run { this.item1 to this.item2 }.run {
                getLogAction(P.e).call(this.first, this.second)
            }
        }
    }

    override fun e(msg: String, vararg obj: Any) {
        call {
            getLogAction(P.e).call(msg, obj)
        }
    }

    override fun i(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call {
            argStruct(arg).run { this.item1 to this.item2 }.run {
                getLogAction(P.i).call(this.first, this.second)
            }
        }
    }

    override fun i(msg: String, vararg obj: Any) {
        call {
            getLogAction(P.i).call(msg, obj)
        }
    }

    override fun isDebugMode() = debugMode

    override fun lm(priority: P, msg: String, vararg obj: Any) {
        call {
            // The lm overloads put the caller's file name in front of the message, but only while
            // debug mode is on.
            this@ConsoleLog.getLogAction(priority).call(getClassName() + msg, obj)
        }
    }

    override fun lm(msg: String, vararg obj: Any) {
        call {
            getLogAction(P.d).call(getClassName() + msg, obj)
        }
    }

    override fun lm(vararg obj: Any?) {
        // The pieces are joined outside call, so this runs even with debug off, and null items
        // become "null". Passing null args skips formatting.
        var msg = ""
        obj.forEach { msg += it }
        call {
            getLogAction(P.d).call(getClassName() + msg, null)
        }
    }

    override fun toggleDebugMode(toDebug: Boolean) {
        debugMode = toDebug
    }

    override fun toggleSystemLog(toSystemLog: Boolean) {
        isSystemLog = toSystemLog
    }

    override fun w(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call {
            argStruct(arg).run { this.item1 to this.item2 }.run {
                getLogAction(P.w).call(this.first, this.second)
            }
        }
    }

    override fun w(msg: String, vararg obj: Any) {
        call {
            getLogAction(P.w).call(msg, obj)
        }
    }
}

/*
 * The console logger contract: d/e/i/w in a format-string form and in a lazy form whose supplier
 * gives the message and its arguments, lm forms that put the caller in front, and the two toggles.
 */
package com.dc.angry.utils.log.api

import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.utils.log.P

interface ILogger {

    fun d(arg: Func0<Tuple2<String, Array<out Any>?>>)

    fun d(msg: String, vararg obj: Any)

    fun e(arg: Func0<Tuple2<String, Array<out Any>?>>)

    fun e(msg: String, vararg obj: Any)

    fun i(arg: Func0<Tuple2<String, Array<out Any>?>>)

    fun i(msg: String, vararg obj: Any)

    fun w(arg: Func0<Tuple2<String, Array<out Any>?>>)

    fun w(msg: String, vararg obj: Any)

    fun isDebugMode(): Boolean

    fun lm(priority: P, msg: String, vararg obj: Any)

    fun lm(msg: String, vararg obj: Any)

    fun lm(vararg obj: Any?)

    fun toggleDebugMode(toDebug: Boolean)

    fun toggleSystemLog(toSystemLog: Boolean)
}

/*
 * JSON conversion, login type id conversion, and the bridges from the SDK's tasks and callbacks
 * into coroutines.
 */
package com.dc.angry.utils.common

import com.alibaba.fastjson.JSON
import com.dc.angry.base.global.constants.CONST_SERVER
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.api.IDisposable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object MapUtils {

    /**
     * New login type ids are the channel ids of CONST_SERVER.channeTypeId; the old ones are the
     * social ids of CONST_SERVER.socialTypeId, matched by platform name (google 516 -> 105).
     */
    private val newToOldLoginTypeId: Map<String, String> by lazy {
        val result = HashMap<String, String>()
        for (field in CONST_SERVER.channeTypeId::class.java.fields) {
            try {
                val old = CONST_SERVER.socialTypeId::class.java.getField(field.name).get(null) as String
                result[field.get(null) as String] = old
            } catch (e: NoSuchFieldException) {
                // no old id for this platform
            }
        }
        result
    }

    fun toJsonString(any: Any?): String = JSON.toJSONString(any)

    fun <T> convertJsonToObject(json: String?, clazz: Class<T>): T = JSON.parseObject(json, clazz)

    /**
     * An id without an old counterpart is returned as it is.
     */
    fun newLoginTypeIdConvertToOld(code: String): String = newToOldLoginTypeId[code] ?: code

    /**
     * Suspends until the task answers: its result is returned and its error thrown.
     */
    suspend fun <T> forTask(task: ITask<T>): T = suspendCoroutine { cont ->
        task.await(object : IAwait<T> {
            override fun onSubscribe(disposable: IDisposable) {}

            override fun onSuccess(t: T) {
                cont.resume(t)
            }

            override fun onError(throwable: Throwable) {
                cont.resumeWithException(throwable)
            }
        })
    }

    /**
     * Hands the continuation to block, which resumes it later; an exception thrown by block itself
     * is delivered through the continuation.
     */
    suspend fun <T> suspendWithTryCatch(block: (Continuation<T>) -> Unit): T = suspendCoroutine { cont ->
        try {
            block(cont)
        } catch (e: Throwable) {
            cont.resumeWithException(e)
        }
    }
}

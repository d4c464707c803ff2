/*
 * Rejects a second call of the same method on the same receiver, identified by its hashCode, while
 * an earlier call is still pending. handleBefore records the identity in a shared per-method set.
 * handleAfter frees it at once for plain returns, or for ITask returns only when the wrapped task
 * completes through ReleasingAwait. A rejected call gets an exception and never frees the
 * identity.
 */
package com.dc.angry.inner.aop.handler

import com.dc.angry.api.aop.ano.Aop
import com.dc.angry.api.aop.interfaces.IInvokeHandler
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.api.IDisposable
import java.lang.reflect.Method

class SyncMethodHandler : IInvokeHandler {
    /**
     * Passes a task's outcome to the original awaiter and frees the identity of the call that
     * produced it, so a new call on that receiver and method is accepted only after completion.
     */
    class ReleasingAwait(
        private val downstream: IAwait<Any?>,
        private val handler: SyncMethodHandler,
        private val context: IInvokeHandler.InvokeContext
    ) : IAwait<Any?> {
        override fun onSubscribe(disposable: IDisposable) {}
        override fun onError(e: Throwable) {
            handler.removeIdentity(context.`val`.method, context.`object`.hashCode())
            downstream.onError(e)
        }
        /**
         * The downstream is notified before the identity is freed, so a call made inside the
         * success callback still counts as a duplicate; on error the identity is freed first.
         */
        override fun onSuccess(tr: Any?) {
            downstream.onSuccess(tr)
            handler.removeIdentity(context.`val`.method, context.`object`.hashCode())
        }
    }

    @Synchronized
    override fun handleBefore(aop: Aop, context: IInvokeHandler.InvokeContext): Boolean { synchronized(identitiesByMethod) {
        val set = identitiesByMethod[context.`val`.method]
        // Example: with receiver hash 42, the first call adds 42; a second call before release
        // finds 42 and is flagged.
        if (set?.contains(context.`object`.hashCode()) == true) {
            context.syncErr = true
            return true
        }
        val set1 = set ?: HashSet()
        set1.add(context.`object`.hashCode())
        identitiesByMethod[context.`val`.method] = set1
        return false
    }
    }

    @Synchronized
    override fun handleAfter(aop: Aop, context: IInvokeHandler.InvokeContext) {
        // A rejected call added nothing, so returning here leaves the first call's entry in place
        // until that call finishes.
        if (context.syncErr) {
            context.exception = IInvokeHandler.SyncMethodException(899001, "上次的支付事件未消耗")
            return
        }

        if (context.`val`.method.returnType == ITask::class.java) {
            val task = context.returnValue as ITask<Any?>
            // Release the identity only once the returned task has finished
            context.returnValue = ITask<Any?> { await ->
                task.await(ReleasingAwait(await, this, context))
            }
            return
        }

        removeIdentity(context.`val`.method, context.`object`.hashCode())
    }

    private fun removeIdentity(method: Method, hashCode: Int) { synchronized(identitiesByMethod) {
        val set = identitiesByMethod[method]
        if (set != null && set.contains(hashCode)) {
            set.remove(hashCode)
        }
    }
    }

    companion object {
        /**
         * Lives in the companion, so every handler instance shares it; distinct receivers with
         * equal hash codes count as the same caller.
         */
        private val identitiesByMethod = HashMap<Method, HashSet<Int>>()
    }
}

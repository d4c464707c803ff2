/*
 * Holds the outcome of a connect attempt so that a callback hears it whether it is bound before or
 * after the result. Subclasses report through sendSignal, which records the outcome and dispatches
 * it. Bind stores the callback and replays any recorded outcome. Both take the object's lock.
 */
package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.NConnectException
import com.dc.angry.sdk_client.NException
import com.dc.angry.sdk_client.callback.IFutureConnectCallback

internal abstract class AbsConnectFuture : IConnectFuture {

    private var callback: IFutureConnectCallback? = null
    private var isFutureDone: Boolean = false

    /**
     * 连接的状态
     */
    private var isConnected: Boolean = false

    /**
     * 连接失败时的异常
     */
    private var err: Throwable? = null

    /**
     * 是否要释放callback, 释放后对象可以被GC掉
     */
    private var releaseCallback: Boolean = true

    /**
     * A failure is wrapped as a connect-socket exception carrying the stored error, or a fixed
     * message when there is none.
     */
    private fun dispatch(release: Boolean) {
        if (isConnected) {
            callback?.onConnected()
        } else {
            callback?.onDisconnected(
                NConnectException.connectSocketFailed(err?.message ?: "连接失败，未知异常", err)
            )
        }
        // With release false the callback stays held, so each later bind replays the same outcome
        // to the new callback.
        if (release) {
            callback = null
        }
    }

    protected fun sendSignal(isConnected: Boolean, withErr: Throwable? = null, release: Boolean = false) {
        synchronized(this) {
            this.isFutureDone = true
            // Remembered so that a late bind releases the callback the same way.
            this.releaseCallback = release
            this.isConnected = isConnected
            this.err = withErr
            dispatch(release)
        }
    }


    override fun bind(callback: IFutureConnectCallback) {
        synchronized(this){
            this.callback = callback
            if (this.isFutureDone) {
                dispatch(this.releaseCallback)
            }
        }
    }
}

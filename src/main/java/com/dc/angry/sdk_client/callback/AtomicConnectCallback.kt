/*
 * Wraps a connect callback so its calls run one at a time under this object's lock, and nothing
 * reaches the wrapped callback after the first disconnect.
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.NException

internal class AtomicConnectCallback(private var base: INConnectCallback?) : INConnectCallback {
    override fun onConnected() {
        synchronized(this) {
            base?.onConnected()
        }
    }

    override fun onDisconnected(e: NException) {
        synchronized(this) {
            base?.onDisconnected(e)
            // Dropping the reference turns later calls of all three methods into no-ops.
            base = null
        }
    }

    override fun onSocketConnected() {
        synchronized(this) {
            base?.onSocketConnected()
        }
    }
}

/*
 * The connect future SClientExecutor returns: the socket callbacks report through connected and
 * disconnected.
 */
package com.dc.angry.s_client

import com.dc.angry.sdk_client.client.AbsConnectFuture

internal class SConnectFuture : AbsConnectFuture() {
    fun connected() {
        sendSignal(true)
    }

    fun disconnected(e: Throwable) {
        sendSignal(false, e)
    }
}

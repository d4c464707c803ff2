/*
 * Hears the outcome of an executor's socket connect (IConnectFuture).
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.NException

interface IFutureConnectCallback {
    fun onConnected()

    fun onDisconnected(e: NException)
}

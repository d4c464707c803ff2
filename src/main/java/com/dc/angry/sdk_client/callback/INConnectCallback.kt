/*
 * Hears how an INClient connect goes: the socket is up, the gateway accepted the client, or the
 * connection ended with an error.
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.NException

interface INConnectCallback {
    fun onSocketConnected()

    fun onConnected()

    fun onDisconnected(e: NException)
}

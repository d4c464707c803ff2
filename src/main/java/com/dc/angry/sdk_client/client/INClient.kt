/*
 * A client connection to a gateway: connect, send requests whose replies come back to a callback,
 * disconnect, and the settings it was built with.
 */
package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.callback.INConnectCallback
import com.dc.angry.sdk_client.callback.INRespondCallback

interface INClient {
    fun connect(listener: INConnectCallback)

    fun disconnect()

    fun isConnected(): Boolean

    fun sendData(request: Message, respondCallback: INRespondCallback?)

    fun host(): String

    fun port(): Int

    fun connectTimeout(): Long

    fun readTimeout(): Long

    fun writeTimeout(): Long
}

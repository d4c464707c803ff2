/*
 * Receives the one-way messages the gateway pushes to a client.
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.adapter.Message

interface INPushHandler {
    fun push(message: Message)
}

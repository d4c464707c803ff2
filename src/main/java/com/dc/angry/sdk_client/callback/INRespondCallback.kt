/*
 * Receives the reply to one INClient.sendData request, or the error that ended it.
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.adapter.Message

interface INRespondCallback {
    fun onRespondData(data: Message)

    fun onRespondError(e: Throwable)
}

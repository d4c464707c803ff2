/*
 * Wraps a respond callback so that, under this object's lock, only the first data or error result
 * is delivered.
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.adapter.Message

internal class AtomicRespondCallback(private var base: INRespondCallback?) : INRespondCallback {
    override fun onRespondData(data: Message) {
        synchronized(this) {
            base?.onRespondData(data)
            // Clearing here makes any later call see null and skip.
            base = null
        }
    }

    override fun onRespondError(e: Throwable) {
        synchronized(this) {
            base?.onRespondError(e)
            base = null
        }
    }
}

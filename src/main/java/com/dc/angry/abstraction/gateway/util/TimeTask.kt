/*
 * Runs a block at once and then every five seconds on the SDK's scheduled pool until stop.
 */
package com.dc.angry.abstraction.gateway.util

import com.dc.angry.sdk_client.utils.NThreadManager

class TimeTask(block: () -> Unit) {
    private val future = NThreadManager.postSchedule(Runnable { block() }, INTERVAL_MILLIS, false)

    fun stop() {
        future.cancel(false)
    }

    companion object {
        private const val INTERVAL_MILLIS = 5000L
    }
}

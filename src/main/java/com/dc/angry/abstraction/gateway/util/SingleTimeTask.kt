/*
 * Runs an action once, delayMs after it is made, unless stopped first.
 */
package com.dc.angry.abstraction.gateway.util

import com.dc.angry.sdk_client.utils.NThreadManager

class SingleTimeTask(action: () -> Unit, delayMs: Long) {
    private val future = NThreadManager.postDelay(Runnable { action() }, delayMs)

    fun stop() {
        future.cancel(false)
    }
}

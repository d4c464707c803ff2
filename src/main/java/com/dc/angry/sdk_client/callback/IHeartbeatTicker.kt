/*
 * Called with the client each time a heartbeat from the gateway arrives.
 */
package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.client.INClient

interface IHeartbeatTicker {
    fun tick(client: INClient)
}

/*
 * Watches for heartbeat silence on a connection.
 */
package com.dc.angry.sdk_client.client

internal interface IHeartbeatTimeoutMonitor {
    fun start()

    fun reset()

    fun kill()
}

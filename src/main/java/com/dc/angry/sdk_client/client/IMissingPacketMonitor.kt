/*
 * Told when the socket layer reports a packet it could not read whole.
 */
package com.dc.angry.sdk_client.client

interface IMissingPacketMonitor {
    fun missed(type: Int, message: String)
}

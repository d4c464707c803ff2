/*
 * Connection state of a long-link transmitter, and its shutdown.
 */
package com.dc.angry.abstraction.gateway.manager

import com.dc.angry.abstraction.gateway.bean.ConnectState

interface IConnectStateManager {
    val isConnected: Boolean

    fun getConnectState(): ConnectState

    fun updateState(state: ConnectState)

    fun shutdown()
}

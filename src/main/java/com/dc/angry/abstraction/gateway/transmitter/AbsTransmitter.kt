/*
 * Base of the transmitters: the host and port it was made for, its protocol, and the one status
 * listener registered on it.
 */
package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.abstraction.gateway.bean.ProtocolType

abstract class AbsTransmitter<T>(private val mHost: String, private val mPort: String) : ITransmitter<T> {

    var transmitterStatusListener: ITransmitterStatusListener? = null
        private set

    abstract val protocolType: ProtocolType

    override fun getHost(): String = mHost

    override fun getPort(): String = mPort

    override fun registerTransmitterStatusListener(listener: ITransmitterStatusListener) {
        transmitterStatusListener = listener
    }

    override fun removeTransmitterStatusListener() {
        transmitterStatusListener = null
    }
}

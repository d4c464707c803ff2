/*
 * Holds at most one TCP transmitter per requester and relays its socket events to the shared
 * connection listener. updateTransmitter() and destroyTransmitter() both lock on the requester.
 * Installing a transmitter first destroys the old one, which notifies the listener of a
 * disconnect, shuts the old one down and clears the field. The new transmitter's status callbacks
 * are forwarded only while it is still the current one. The connect state is a separate atomic
 * flag that transmitter swaps here never change.
 */
package com.dc.angry.abstraction.gateway.requester

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.SocketException
import com.dc.angry.abstraction.gateway.transmitter.BaseTcpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitterStatusListener
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.utils.log.Agl
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseGatewayTcpRequester(mRegionData: GatewayRouteRegionData) : AbstractGatewayRequester<INClient>(mRegionData) {
    private val connectState = AtomicBoolean(false)
    private var mTransmitter: BaseTcpTransmitter? = null

    override fun updateTransmitter(transmitter: ITransmitter<INClient>) {
        synchronized(this) {

            //保证只有一个使用中的transmitter
            destroyTransmitter()
            // Any transmitter that is not a BaseTcpTransmitter makes this cast throw.
            mTransmitter = transmitter as BaseTcpTransmitter

            mTransmitter?.registerTransmitterStatusListener(object : ITransmitterStatusListener {
                override fun onSocketConnected(transmitter: ITransmitter<*>) {
                    // The identity check drops late callbacks from a transmitter that has since
                    // been replaced.
                    if (transmitter == mTransmitter) {
                        if (null != getConnectListener()) {
                            getConnectListener()!!.onSocketConnected()
                        }
                    }
                }

                override fun onGatewayConnected(transmitter: ITransmitter<*>) {
                    if (transmitter == mTransmitter) {
                        if (null != getConnectListener()) {
                            getConnectListener()!!.onConnected()
                        }
                    }
                }

                override fun onDisconnected(transmitter: ITransmitter<*>, e: Throwable) {
                    if (transmitter == mTransmitter) {
                        if (null != getConnectListener()) {
                            getConnectListener()!!.onDisconnected(e)
                        }
                    }
                }
            })
            Agl.lm("-- alive--transmitter--%d--requester--%d--", mTransmitter?.hashCode(), hashCode())
        }
    }

    override fun getTransmitter(): ITransmitter<INClient>? {
        return mTransmitter
    }

    override fun destroyTransmitter() {
        synchronized(this) {
            if (null != getConnectListener()) {
                // The listener is told before the transmitter is detached and shut down, and it is
                // told even when mTransmitter is already null.
                getConnectListener()!!.onDisconnected(SocketException.releaseTransmitter("释放数据传送器时，断开socket连接"))
            }
            mTransmitter?.removeTransmitterStatusListener()
            mTransmitter?.shutdown()
            Agl.lm("-- abandon--transmitter--%d--requester--%d--", mTransmitter?.hashCode(), hashCode())
            mTransmitter = null
        }
    }

    override fun protocol(): ProtocolType {
        return ProtocolType.DCRPC
    }

    override fun isConnectState(): Boolean {
        return connectState.get()
    }

    override fun setConnectState(state: Boolean) {
        this.connectState.set(state)
    }
}

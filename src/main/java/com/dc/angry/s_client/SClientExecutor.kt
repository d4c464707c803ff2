/*
 * Adapts a third-party TCP socket client to IClientExecutor. connect() resolves the host, then
 * builds and connects the TCP client on a ThreadExecTool worker thread. It returns an
 * SConnectFuture that the library's status callbacks complete. Incoming packets that are not
 * heartbeats are parsed as GatewayMessage protobufs and passed to the registered IClientReceiver;
 * parse failures go to its dataError, and missing-packet reports go to the IMissingPacketMonitor.
 * The receiver and monitor are read only when a callback fires, so registering them before or
 * after connect affects every later packet. release() stops delivery and drops the client and both
 * listeners.
 */
package com.dc.angry.s_client

import com.dc.angry.sdk_client.GatewayProtobuf.GatewayMessage
import com.dc.angry.sdk_client.NConnectException
import com.dc.angry.sdk_client.NSocketDataException
import com.dc.angry.sdk_client.client.IClientExecutor
import com.dc.angry.sdk_client.client.IClientReceiver
import com.dc.angry.sdk_client.client.IConnectFuture
import com.dc.angry.sdk_client.client.IMissingPacketMonitor
import com.dc.angry.sdk_client.utils.NPrinter
import com.vilyever.socketclient.DcTcpClient
import com.vilyever.socketclient.SocketClient
import com.vilyever.socketclient.helper.ClientReceivingEvent
import com.vilyever.socketclient.helper.ClientStatusEvent
import com.vilyever.socketclient.helper.DisconnectedEvent
import com.vilyever.socketclient.helper.SocketResponsePacket
import com.vilyever.socketclient.util.ThreadExecTool
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean

class SClientExecutor(private val host: String, private val port: Int) : IClientExecutor {

    /**
     * Assigned on the worker thread inside connect() and cleared by release(). It stays null until
     * the background task has built the client, so write() called before then sends nothing.
     */
    @Volatile
    private var mTcpClient: DcTcpClient? = null
    private var receive: IClientReceiver? = null
    private var missingPacketMonitor: IMissingPacketMonitor? = null
    @Volatile
    private var isReleased = AtomicBoolean(false)
    override fun connect(): IConnectFuture {
        // Disconnects any previous client first, so repeated connect() calls do not leave an older
        // connection open.
        mTcpClient?.disconnect()
        val future = SConnectFuture()
        ThreadExecTool.getInstance().exec(object : Runnable {
            override fun run() {
                try {
                    // The DNS lookup runs here on the worker thread; an unknown host throws into
                    // the catch below, which fails the future.
                    val addresses = InetAddress.getByName(host)
                    val hostIp = addresses.hostAddress
                    // packets are framed by a 4-byte length header and a single magic byte
                    val client = DcTcpClient.DcClientBuilder(hostIp, port.toString())
                        .setConnectTimeout(6 * 1000)
                        .setBytesThatIndicateDataLength(4)
                        .setMagicNumber(byteArrayOf(-0x2e))
                        .build()
                    mTcpClient = client
                    client.connect(object : ClientStatusEvent {
                        override fun onConnected(client: SocketClient?) {
                            future.connected()
                        }

                        override fun onDisconnected(
                            client: SocketClient?,
                            e: DisconnectedEvent
                        ) {
                            // Wraps the library's disconnect reason and cause as a 5003
                            // remote-break error on the future.
                            future.disconnected(
                                NConnectException.remoteConnectBreak(e.reason, e.cause)
                            )
                        }

                        override fun onResponse(
                            client: SocketClient?,
                            responsePacket: SocketResponsePacket?
                        ) {
                            val respond = responsePacket?.data
                            // Heartbeats are tested first and only logged, so they never reach the
                            // protobuf parser.
                            if (responsePacket?.isHeartBeat == true) {
                                NPrinter.println("--- client heartbeats ---")
                            } else if (respond == null) {
                                NPrinter.println("--- client respond is null ---")
                            } else {
                                if (!isReleased.get()) {
                                    try {
                                        receive?.let {
                                            // Parsing happens only when a receiver is registered;
                                            // with none, the data is dropped unparsed.
                                            val message = GatewayMessage.parseFrom(respond)
                                            it.received(message)
                                        }
                                    } catch (e: Exception) {
                                        // This catch also covers exceptions thrown by the
                                        // receiver's own received(), and those are reported as a
                                        // 5014 parse error too.
                                        receive?.dataError(
                                            NSocketDataException.dataParseProtoBufError(
                                                "parse receive data error, cause: ${e.message}", e
                                            )
                                        )
                                    }
                                }
                            }
                        }

                    }, null, object : ClientReceivingEvent {
                        // The begin, progress, cancel and end callbacks are empty; only
                        // missing-packet reports are forwarded.
                        override fun onReceivePacketBegin(
                            client: SocketClient?,
                            responsePacket: SocketResponsePacket?
                        ) {

                        }

                        override fun onReceivingPacketInProgress(
                            client: SocketClient?,
                            responsePacket: SocketResponsePacket?,
                            progress: Float,
                            total: Int
                        ) {

                        }

                        override fun onReceivePacketCancel(
                            client: SocketClient?,
                            responsePacket: SocketResponsePacket?
                        ) {

                        }

                        override fun onReceivePacketEnd(
                            client: SocketClient?,
                            responsePacket: SocketResponsePacket?
                        ) {

                        }

                        override fun onReceivePacketMissing(
                            client: SocketClient?,
                            responsePacket: SocketResponsePacket?,
                            type: Int,
                            message: String
                        ) {
                            missingPacketMonitor?.missed(type, message)
                        }

                    })
                    if (isReleased.get()) {
                        client.disconnect()
                    }
                } catch (e: Exception) {
                    // Failures while resolving, building or starting the connect complete the
                    // future with the raw exception, not an NConnectException.
                    future.disconnected(e)
                }
            }
        })

        // Returned before the background task runs, so callers learn the outcome only through the
        // future.
        return future
    }

    override fun monitorMissingPacket(monitor: IMissingPacketMonitor?) {
        this.missingPacketMonitor = monitor
    }

    override fun registerDataReceiver(receiver: IClientReceiver) {
        this.receive = receiver
    }

    override fun release() {
        isReleased.set(true)
        mTcpClient?.disconnect()
        mTcpClient = null
        receive = null
        missingPacketMonitor = null
    }

    override fun write(data: GatewayMessage) {
        mTcpClient?.send(data.toByteArray())
    }

    override fun writeWithSync(data: GatewayMessage) {
        // No separate synchronous path exists; this just delegates to write.
        write(data)
    }
}

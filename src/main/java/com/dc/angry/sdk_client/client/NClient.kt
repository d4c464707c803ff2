/*
 * Runs one client connection to a gateway through an executor that owns the socket. connect opens
 * the socket, then either sends a connect message and waits for the gateway's reply carrying a
 * server public key, or, with chacha20 encryption, goes straight to the connected state. Incoming
 * messages enter through received, which routes heartbeats, the connect reply, replies matched to
 * requests by packet sequence, and one-way pushes. Outgoing requests take a sequence from a shared
 * counter and park a callback that is answered by a reply, a write failure or a read timeout. A
 * single release path tears the connection down once and reports the error to every waiting
 * callback.
 */
package com.dc.angry.sdk_client.client

import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray
import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.NConnectException
import com.dc.angry.sdk_client.NException
import com.dc.angry.sdk_client.NSocketDataException
import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.adapter.MessageHelper
import com.dc.angry.sdk_client.callback.AtomicConnectCallback
import com.dc.angry.sdk_client.callback.AtomicRespondCallback
import com.dc.angry.sdk_client.callback.IFutureConnectCallback
import com.dc.angry.sdk_client.callback.INConnectCallback
import com.dc.angry.sdk_client.callback.INPushHandler
import com.dc.angry.sdk_client.callback.INRespondCallback
import com.dc.angry.sdk_client.callback.IUnknownErrorHandler
import com.dc.angry.sdk_client.config.DataOperateConfig
import com.dc.angry.sdk_client.config.HeartbeatConfig
import com.dc.angry.sdk_client.processor.PublicKeyHub
import com.dc.angry.sdk_client.utils.NPrinter
import com.dc.angry.sdk_client.utils.NThreadManager
import java.util.HashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Instances come only from Builder.build, which also registers the client as the executor's data
 * receiver, so received and the error hooks are called by the executor.
 */
class NClient private constructor(build: Builder) : INClient, IClientReceiver {
    private val TAG = "INClient"
    private var mConnectListener: INConnectCallback? = null
    private val mClientExecutor = build.executor!!
    /**
     * Pending request callbacks keyed by packet sequence; an entry is removed by its read-timeout
     * task or right after a failed write.
     */
    private val dataCallbackQueue = SparseArray<INRespondCallback>()
    /**
     * The states are ordered as connected 1 > idle 0 > disconnected -1, and the heartbeat task
     * relies on this by testing for a value above idle.
     */
    private val flagOfConnected = 1
    private val flagOfDisconnected = -1
    private val flagOfIdle = 0
    /**
     * Starts at 1; onJustSocketConnected resets it and takes 1 for the connect message, so
     * requests after a connect use 2, 3 and so on, and received treats id 1 as the connect reply.
     */
    private val dataPacketSequence = AtomicInteger(1)
    /**
     * Volatile because the heartbeat task, the timeout tasks and sendData read it from other
     * threads.
     */
    @Volatile
    private var mConnectFlag = flagOfIdle
    private val host: String = build.host
    private val port: Int = build.port
    private val connectTimeout = build.connectTimeout
    private val readTimeout = build.readTimeout
    private val writeTimeout = build.writeTimeout
    private val gwKey = build.gwKey
    private val appKey = build.appKey
    private val mDataOpConfig = build.dataOperateConfig
    private var mUnknownErrorHandler: IUnknownErrorHandler? = build.unknownErrorHandler
    private var mPushHandler: INPushHandler? = build.pushHandler
    private val heartbeatConfig = build.heartbeatConfig
    /**
     * Replaced on each gateway connect and killed by release or by the heartbeat task when it
     * stops.
     */
    private var heartbeatTimeoutMonitor: IHeartbeatTimeoutMonitor? = null

    private fun connectEvent(data: GatewayProtobuf.GatewayMessage) {
        // A missing Gw-Code reads as "-1", which fails the check below, so only an explicit "1"
        // lets the connect go on.
        val gwCode = data.getMetadataOrDefault("Gw-Code", "-1")
        val gwInfo = data.getMetadataOrDefault("Gw-Info", "")
        val traceId = data.getMetadataOrDefault("Trace-Id", "")
        // do some error check
        if (gwCode != "1") {
            return release(mConnectListener, NConnectException.gatewayRespondError("gateway respond code is: $gwCode, info is: $gwInfo, trace id is: $traceId"))
        }
        val sPub = data.getMetadataOrDefault("Gw-Spub", "")
        if (TextUtils.isEmpty(sPub)) {
            return release(mConnectListener, NConnectException.sPubIllegalError("gateway respond sPub is: empty, trace id is: $traceId"))
        }
        // setup sPub key
        try {
            // The key is stored under this client's hashCode, the same id passed to the message
            // converters and to the release in finalize.
            PublicKeyHub.I.setupSPubKey(hashCode(), sPub)
        } catch (t: Throwable) {
            return release(mConnectListener, NConnectException.setupSPubError("setup sPub failed: ${t.message}, trace id is: $traceId", t))
        }
        // gateway connected
        onGatewayConnected()
    }

    private fun heartbeatEvent(heartbeat: GatewayProtobuf.GatewayMessage) {
        heartbeatConfig.heartbeatTicker?.tick(this)
    }

    private fun onGatewayConnected() {
        // The flag is set before onConnected runs, so isConnected is already true inside the
        // callback and the connect-timeout task sees the connection as done.
        synchronized(this) {
            if (mConnectFlag == flagOfDisconnected) return
            mConnectFlag = flagOfConnected
        }
        mConnectListener?.onConnected()
        // start heartbeat
        var heartbeatFuture: ScheduledFuture<*>? = null
        // Runs every heartbeatInterval; with heartbeats disabled it keeps running to watch the
        // flag but writes nothing, and once the flag is no longer connected it kills the monitor
        // and cancels itself.
        heartbeatFuture = NThreadManager.postSchedule(Runnable {
            if (mConnectFlag > flagOfIdle) {
                if (heartbeatConfig.enableHeartbeat) {
                    NPrinter.println("$TAG: heartbeat send, client id: ${hashCode()}")
                    mClientExecutor.write(heartbeatConfig.heartbeatData)
                }
            } else {
                NPrinter.println("$TAG: heartbeat stop, connect flag: $mConnectFlag, client id: ${hashCode()}")
                heartbeatTimeoutMonitor?.kill()
                heartbeatFuture?.cancel(true)
            }
        }, heartbeatConfig.heartbeatInterval, false)
        // start heartbeat timeout monitor
        heartbeatTimeoutMonitor?.kill()
        heartbeatTimeoutMonitor = HeartbeatTimeoutMonitor(this, heartbeatConfig.heartbeatInterval)
        heartbeatTimeoutMonitor?.start()
        NPrinter.println("$TAG: gateway connected, client id: ${hashCode()}")
    }

    private fun onJustSocketConnected() {
        // reset all data packet sequence
        dataPacketSequence.set(1)
        // Returns 1 and leaves the counter at 2 for the first request.
        val connectDataSeq = dataPacketSequence.andIncrement
        // With chacha20 there is no connect handshake and no server key is set up here; the client
        // counts as connected once the socket is.
        if (mDataOpConfig.isChacha20Encrypt) {
            onGatewayConnected()
        } else {
            mClientExecutor.writeWithSync(MessageHelper.newConnectMessage(hashCode(), gwKey, connectDataSeq))
        }
    }

    private fun pushDataEvent(message: Message) {
        mPushHandler?.push(message)
    }

    /**
     * The lock plus the flag check make this run once: a second call, from any path, returns at
     * once. The callback is passed in because mConnectListener is cleared here.
     */
    private fun release(connectCallback: INConnectCallback?, exception: NException): Unit = synchronized(this) {
        if (mConnectFlag == flagOfDisconnected) return
        mConnectFlag = flagOfDisconnected
        mConnectListener = null
        // release client executor
        mClientExecutor.release()
        // release heartbeat timeout monitor
        heartbeatTimeoutMonitor?.kill()
        // release connect callback and data respond callback
        NThreadManager.execute(Runnable {
            try {
                connectCallback?.onDisconnected(exception)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            for (i in 0 until dataCallbackQueue.size()) {
                try {
                    dataCallbackQueue.valueAt(i)?.onRespondError(exception)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        })
        NPrinter.println("$TAG: client disconnected, msg is: ${exception.message}, client id: ${hashCode()}")
    }

    /**
     * Synchronized so taking a sequence, registering its callback and writing happen together and
     * in sequence order.
     */
    private fun syncSendData(request: Message, respondCallback: INRespondCallback?) = synchronized(this) {
        val sequence: Int = dataPacketSequence.andIncrement
        try {
            if (respondCallback != null) {
                // The callback is registered before the write so a fast reply already finds it.
                dataCallbackQueue.put(sequence, AtomicRespondCallback(respondCallback))
            }
            mClientExecutor.write(MessageHelper.convertSendMessage(request, mDataOpConfig, sequence, hashCode()))
        } catch (t: Throwable) {
            // On a failed write the caller gets a library error and the entry is removed, so the
            // timeout task below later finds nothing and stays silent.
            dataCallbackQueue.get(sequence)?.let {
                it.onRespondError(NSocketDataException.libraryEncounterError(t.message.toString(), t))
            }
            dataCallbackQueue.remove(sequence)
        }
        // check timeout
        NThreadManager.postDelay(Runnable {
            val timedOut = synchronized(this@NClient) {
                dataCallbackQueue.get(sequence).also { dataCallbackQueue.remove(sequence) }
            }
            timedOut?.let {
                it.onRespondError(NSocketDataException.dataReceiveTimeoutError(
                        "wait data respond timeout, data seq is: $sequence, read timeout is: $readTimeout"
                ))
            }
        }, readTimeout)
        Unit
    }

    override fun connect(listener: INConnectCallback) {
        // Wrapping in AtomicConnectCallback replaces any listener from an earlier connect.
        mConnectListener = AtomicConnectCallback(listener)
        // Only feeds the timeout message, telling whether the socket stage or the gateway stage
        // did not finish.
        val socketConnected = AtomicBoolean(false)
        mClientExecutor.connect()
                .bind(object : IFutureConnectCallback {
                    override fun onConnected() {
                        socketConnected.set(true)
                        mConnectListener?.onSocketConnected()
                        onJustSocketConnected()
                        NPrinter.println("$TAG: socket connected, client id: ${hashCode()}")
                    }

                    override fun onDisconnected(e: NException) {
                        // The original listener is passed, not the wrapped one held in
                        // mConnectListener.
                        release(listener, e)
                        NPrinter.println("$TAG: socket disconnected, client id: ${hashCode()}, cause: ${e.message}")
                    }
                })
        // Unless the gateway connect finished within connectTimeout ms, the client is released; if
        // it was already released, release returns early.
        NThreadManager.postDelay(Runnable {
            if (mConnectFlag == flagOfConnected) return@Runnable
            release(mConnectListener, NConnectException.remoteConnectTimeout("connect to remote timeout, socket connected is: ${socketConnected.get()}, config timeout is: ${connectTimeout}ms"))
        }, connectTimeout)
    }

    override fun connectError(e: NConnectException) {
        release(mConnectListener, e)
    }

    override fun connectTimeout(): Long {
        return connectTimeout
    }

    /**
     * Only forwards the error; the connection state is left unchanged.
     */
    override fun dataError(e: Throwable) {
        // data in and out have some error
        mUnknownErrorHandler?.error(this, e)
    }

    override fun disconnect() {
        release(mConnectListener, NConnectException.userDisconnectSocket("break socket connector by invoke disconnect"))
    }

    override fun host(): String {
        return host
    }

    override fun isConnected(): Boolean {
        return mConnectFlag == flagOfConnected
    }

    override fun port(): Int {
        return port
    }

    override fun readTimeout(): Long {
        return readTimeout
    }

    override fun received(gatewayMessage: GatewayProtobuf.GatewayMessage) {
        // reset heartbeat timeout flag
        heartbeatTimeoutMonitor?.reset()
        if (gatewayMessage.isHeartbeat) {
            heartbeatEvent(gatewayMessage)
        } else if (gatewayMessage.id == 1 && !MessageHelper.isChacha20Message(gatewayMessage)) {
            connectEvent(gatewayMessage)
        } else {
            val respondCallback = synchronized(this) { dataCallbackQueue.get(gatewayMessage.id) }
            // A reply whose callback is gone (timed out, failed, or sent without a callback) is
            // dropped; one-way pushes pass even without a callback.
            if (gatewayMessage.isOneway || respondCallback != null) {
                // data package handle
                val messageData = try {
                    MessageHelper.convertReceiveMessage(gatewayMessage, hashCode())
                } catch (t: Throwable) {
                    // A conversion failure goes to the request's callback; for a push there is
                    // none, so the message is dropped without notice.
                    return respondCallback?.onRespondError(t) ?: Unit
                }
                // The metadata is copied into a new HashMap, and a missing Http-Path becomes an
                // empty string.
                val message = Message(gatewayMessage.servicePath, gatewayMessage.getMetadataOrDefault("Http-Path", ""), messageData, gatewayMessage.isOneway, HashMap(gatewayMessage.metadataMap))
                if (gatewayMessage.isOneway) {
                    pushDataEvent(message)
                } else {
                    respondCallback?.onRespondData(message)
                }
            }
        }
    }

    override fun sendData(request: Message, respondCallback: INRespondCallback?) {
        // When not connected nothing is sent and the callback, if any, gets the error at once.
        if (!isConnected()) {
            return respondCallback?.onRespondError(
                    NSocketDataException.socketStatusErrorBeforeSendData("socket status error, connect flag is: $mConnectFlag")
            ) ?: Unit
        }
        // keep the send work off the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            NThreadManager.execute(Runnable {
                syncSendData(request, respondCallback)
            })
        } else {
            syncSendData(request, respondCallback)
        }
    }

    override fun writeTimeout(): Long {
        return writeTimeout
    }

    /**
     * Runs when the client is garbage collected and frees the server key stored under its
     * hashCode.
     */
    protected fun finalize() {
        NPrinter.println("release crypto, id: ${hashCode()}")
        // release encrypt key from PublicKeyHub
        PublicKeyHub.I.release(hashCode())
    }

    /**
     * Collects settings for NClient; every timeout defaults to 10,000 ms.
     */
    class Builder(val host: String, val port: Int) {
        internal var executor: IClientExecutor? = null
        private val defaultTimeout = 10_000L
        internal var connectTimeout = defaultTimeout
        internal var readTimeout = defaultTimeout
        internal var writeTimeout = defaultTimeout
        internal var dataOperateConfig = DataOperateConfig()
        internal var heartbeatConfig = HeartbeatConfig()
        internal var gwKey: String = ""
        internal var appKey: String = ""
        internal var unknownErrorHandler: IUnknownErrorHandler? = null
        internal var pushHandler: INPushHandler? = null
        internal var missingPacketMonitor: IMissingPacketMonitor? = null

        fun appKey(key: String): Builder {
            this.appKey = key
            return this
        }

        /**
         * Fails without an executor; otherwise builds the client, registers it to receive the
         * executor's data and hands the optional missing-packet monitor to the executor.
         */
        fun build(): INClient {
            if (executor == null) throw IllegalArgumentException("executor must not be null, please invoke withExecutor() before build!")
            val client = NClient(this)
            executor?.registerDataReceiver(client)
            executor?.monitorMissingPacket(missingPacketMonitor)
            return client
        }

        fun connectTimeout(timeout: Long): Builder {
            this.connectTimeout = timeout
            return this
        }

        fun dataOperateConfig(config: DataOperateConfig): Builder {
            this.dataOperateConfig = config
            return this
        }

        fun gatewayKey(key: String): Builder {
            this.gwKey = key
            return this
        }

        fun heartbeatConfig(config: HeartbeatConfig): Builder {
            this.heartbeatConfig = config
            return this
        }

        fun monitorMissingPacket(monitor: IMissingPacketMonitor): Builder {
            this.missingPacketMonitor = monitor
            return this
        }

        fun pushHandler(handler: INPushHandler): Builder {
            this.pushHandler = handler
            return this
        }

        fun readTimeout(timeout: Long): Builder {
            this.readTimeout = timeout
            return this
        }

        fun unknownErrorHandler(handler: IUnknownErrorHandler): Builder {
            this.unknownErrorHandler = handler
            return this
        }

        /**
         * The generator is called at once with the builder's host and port, so the executor exists
         * before build.
         */
        fun withExecutor(generator: (host: String, port: Int) -> IClientExecutor): Builder {
            this.executor = generator(host, port)
            return this
        }

        fun writeTimeout(timeout: Long): Builder {
            this.writeTimeout = timeout
            return this
        }
    }
}

/*
 * Keeps one TCP connection to a gateway host and port, and sends gateway requests over it.
 * prepare() pings the host, builds a client through the subclass's getNClient(), connects it, and
 * records the state. That state is guarded by the object's monitor. transmit() always goes through
 * prepare() first, then sends a Message and turns the reply or the client error into gateway
 * types. State changes go to transmitterStatusListener, and in debug mode each request and reply
 * is logged as JSON through the subclass hooks.
 */
package com.dc.angry.abstraction.gateway.transmitter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.gateway.bean.ConnectState
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.DNSException
import com.dc.angry.abstraction.gateway.exception.NetworkRequestException
import com.dc.angry.abstraction.gateway.exception.NetworkUnavailableException
import com.dc.angry.abstraction.gateway.exception.PingException
import com.dc.angry.abstraction.gateway.exception.SocketDisconnectException
import com.dc.angry.abstraction.gateway.exception.SocketException
import com.dc.angry.abstraction.gateway.exception.TimeoutException
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.ping.PingResult
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.IPushInnerService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.sdk_client.NConnectException
import com.dc.angry.sdk_client.NException
import com.dc.angry.sdk_client.NSocketDataException
import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.callback.INConnectCallback
import com.dc.angry.sdk_client.callback.INRespondCallback
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.utils.common.EmptyUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import java.util.HashMap

/**
 * doPing receives the (host, port) pair and runs before every new connection attempt; an
 * unreachable result aborts the attempt.
 */
abstract class BaseTcpTransmitter(host: String, port: String,
                                  private val doPing: (Tuple2<String, String>) -> ITask<PingResult>
) : AbsTransmitter<INClient>(host, port), IConnectStateManager {

    /**
     * Set from outside the class; shutdown() invokes it after disconnecting the client.
     */
    var heartbeatRelease: (() -> Unit)? = null

    /**
     * Volatile so that the write in shutdown() is visible to threads that did not call it.
     */
    @Volatile
    var isConnectionShutdown: Boolean = false

    var mNClient: INClient? = null
    private var mPushInnerService: IPushInnerService? = null

    /**
     * Read and written only inside synchronized(this), through getConnectState() and
     * updateState().
     */
    private var mCurrentState = ConnectState.IDLE

    override val protocolType: ProtocolType
        get() = ProtocolType.DCRPC

    override fun getConnectState(): ConnectState {
        synchronized(this) {
            return mCurrentState
        }
    }

    abstract fun getNClient(): INClient

    /**
     * Looked up lazily; if the finder returns null, the lookup is tried again on the next call.
     */
    fun getPushInnerService(): IPushInnerService? {
        if (null == mPushInnerService) {
            mPushInnerService = ServiceFinderProxy.findService(IPushInnerService::class.java)
        }
        return mPushInnerService
    }

    /**
     * Both checks must pass: a recorded CONNECTED state with a dropped socket yields false.
     */
    override val isConnected: Boolean
        get() = getConnectState() === ConnectState.CONNECTED && mNClient?.isConnected() == true

    fun noticeDisconnected(e: Throwable) {
        // The early return makes repeated notices harmless, so the listener hears one disconnect
        // per drop until the state changes again.
        if (getConnectState() === ConnectState.DISCONNECT) return

        updateState(ConnectState.DISCONNECT)
        val listener = transmitterStatusListener
        listener?.onDisconnected(this, e)
    }

    fun noticeGatewayConnected() {
        if (getConnectState() === ConnectState.CONNECTED) return
        updateState(ConnectState.CONNECTED)
        val listener = transmitterStatusListener
        listener?.onGatewayConnected(this)
    }

    /**
     * Only notifies the listener; the state is left unchanged.
     */
    fun noticeSocketConnected() {
        if (getConnectState() === ConnectState.CONNECTED) return
        val listener = transmitterStatusListener
        listener?.onSocketConnected(this)
    }

    /**
     * Returns the live client when one exists; otherwise starts a new connection attempt on a
     * sub-thread.
     */
    override fun prepare(): ITask<INClient> {
        if (getConnectState() === ConnectState.CONNECTED) {
            val nClient = mNClient
            if (null != nClient && nClient.isConnected()) {
                return Tasker.success(nClient)
            }
            // The recorded state says connected but the socket is gone, so the state is reset to
            // DISCONNECT and a reconnect follows below.
            noticeDisconnected(SocketException.statusError("Socket连接状态异常，状态为已连接，实际上已经断开了"))
        }

        synchronized(this) {
            if (getConnectState() === ConnectState.CONNECTING) {
                // A second caller during a connect attempt fails at once instead of waiting for the
                // first attempt.
                return Tasker.error(SocketException.preparing("tcp 连接中..."))
            }

            // Nothing in this method sets CONNECTED on success. The state stays CONNECTING until
            // noticeGatewayConnected() runs, and prepare() calls made before then get the preparing
            // error.
            updateState(ConnectState.CONNECTING)
        }
        return Tasker.empty<Any>().runOnSubThread(UIHandler.sub())
                .taskMap {
                    Tasker.from(doPing.invoke(Tuple2(host, port))).map { pingResult ->
                        if (!pingResult.isReachable) {
                            // A failed ping becomes a timeout PingException that carries the
                            // ping's error, elapsed time and stack.
                            throw PingException.timeout("host \"$host\", error(${pingResult.error}), " +
                                    "time taken(${pingResult.timeTaken}ms), full stack(${pingResult.fullStack})")
                        }
                        pingResult
                    }.toTask()
                }
                .doOnError { e ->
                    val dnsException = when (e) {
                        is DNSException -> PingException.dnsError(e)
                        is PingException -> e
                        else -> PingException.unknown(e.message, e)
                    }
                    // Every ping failure is normalised to a PingException: a DNSException is
                    // wrapped with dnsError, a PingException passes through, and anything else is
                    // wrapped with unknown.
                    Tasker.error<PingResult>(dnsException)
                }
                .map {
                    // The old client is dropped before the subclass builds a new one.
                    mNClient?.disconnect()
                    getNClient()
                }
                .map { nClient ->
                    synchronized(this) {
                        // Any client stored since the previous step is disconnected and replaced
                        // under the same monitor that guards the state.
                        mNClient?.disconnect()
                        mNClient = nClient
                    }
                    Agl.d("prepare connect to: \n\t ip = $host\n\t port = $port")
                    nClient
                }
                .hookMap { nClient, await ->
                    nClient.connect(object : INConnectCallback {
                        override fun onSocketConnected() = noticeSocketConnected()

                        override fun onConnected() {
                            // The task completes with the connected client only when the connect
                            // callback reports success.
                            noticeGatewayConnected()
                            await.onSuccess(nClient)
                        }

                        override fun onDisconnected(e: NException) {
                            // A connect failure is wrapped with the host and port, then reported
                            // both to the listener and to the waiting task.
                            val exception = SocketException.checkFailed(
                                    "Tcp连接建立失败, host = \"%s\", port = \"%s\"".format(host, port), e)
                            noticeDisconnected(exception)
                            await.onError(exception)
                        }
                    })
                }
                .doOnError { e ->
                    noticeDisconnected(e)
                    // Failures from the ping, client creation or connect all pass through here. If
                    // onDisconnect already reported the failure, noticeDisconnected returns early,
                    // so the listener is not told twice.
                    AKLogger.info("connect to address: ${host} " +
                            "failed, port: $port. \nstack:【 ${ExHandleUtils.exMsg(e)} 】")
                    Tasker.error<INClient>(e)
                }
                .toTask()
    }

    /**
     * Receives the request log object; called from log() before a reply exists.
     */
    abstract fun requestLogcat(jo: JSONObject)

    /**
     * Receives the combined request and response log object once a reply has arrived.
     */
    abstract fun responseLogcat(jo: JSONObject)

    /**
     * Disconnects first, then releases the heartbeat, then sets the shutdown flag.
     */
    override fun shutdown() {
        Agl.lm("--tcp shutdown--transmitter--%d--", this.hashCode())
        mNClient?.disconnect()
        heartbeatRelease?.invoke()
        isConnectionShutdown = true
    }

    /**
     * Each call re-runs prepare(), so a stale connection is rebuilt before the message is sent.
     */
    override fun transmit(info: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo> {
        return Tasker.from(prepare())
                .map { nClient ->
                    log(info, null)
                    // The headers are copied into a new HashMap for the outgoing Message.
                    val msg = Message(info.servicePath, info.httpPath, info.bodyByte, info.isOneWay, HashMap(info.header))
                    Tuple2(nClient, msg)
                }
                .hookMap { tuple2, await ->
                    val msg = tuple2.item2
                    // One-way messages pass a null callback because no reply is expected.
                    tuple2.item1.sendData(msg, if (msg.isOneWay) null else object : INRespondCallback {

                        override fun onRespondData(data: Message) {
                            await.onSuccess(data)
                        }

                        override fun onRespondError(e: Throwable) {
                            val ex: NetworkUnavailableException = when (e) {
                                is NConnectException -> SocketDisconnectException(e.code, e.info, e)
                                is NSocketDataException -> {
                                    // Error code 5015 is turned into a TimeoutException; every
                                    // other socket-data error becomes a NetworkRequestException.
                                    if (e.code == 5015) {
                                        TimeoutException(e.code, e.info, e)
                                    } else {
                                        // Non-NException errors fall back to code -1 and the
                                        // throwable's message.
                                        val code = if (e is NException) e.code else -1
                                        val info = if (e is NException) e.info else e.message
                                        NetworkRequestException(code, info, e)
                                    }
                                }
                                else -> {
                                    val code = if (e is NException) e.code else -1
                                    val info = if (e is NException) e.info else e.message
                                    NetworkRequestException(code, info, e)
                                }
                            }
                            await.onError(ex)
                        }
                    })

                    if (info.isOneWay) {
                        // One-way sends complete at once with an empty message, so the map below
                        // produces a response with no body.
                        await.onSuccess(Message("", "", ByteArray(0), true))
                    }
                }
                .map { data ->
                    val respondInfo = IBaseGatewayService.GatewayRespondInfo()
                    respondInfo.header.putAll(data.header)

                    // An empty reply body leaves respondInfo.body at its default value.
                    if (!EmptyUtil.isEmpty(data.body)) {
                        respondInfo.body = String(data.body)
                    }
                    // Passing the response makes log() route to responseLogcat.
                    log(info, respondInfo)
                    respondInfo
                }
                .toTask()
    }


    /**
     * State writes share the monitor with getConnectState() and the client swap in prepare().
     */
    override fun updateState(state: ConnectState) {
        synchronized(this) {
            mCurrentState = state
        }
    }

    private fun log(requestInfo: IBaseGatewayService.GatewayRequestInfo, respondInfo: IBaseGatewayService.GatewayRespondInfo?) {
        // Outside debug mode no JSON is built at all.
        if (!Agl.isDebugMode()) return
        try {
            // The true flag keeps fields in insertion order, so the logs list host, port, req and
            // rsp in that order.
            val logJo = JSONObject(true)
            val reqJo = JSONObject(true)
            logJo["host"] = host
            logJo["port"] = port
            reqJo["servicePath"] = requestInfo.servicePath
            reqJo["httpPath"] = requestInfo.httpPath
            reqJo["dataHandleType"] = GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(requestInfo.header, "Gw-Datahandle-Type")
            reqJo["header"] = requestInfo.header
            // 请求体不是 JSON 对象时按原始字符串记录
            try {
                reqJo["data"] = JSON.parseObject(String(requestInfo.bodyByte))
            } catch (e: JSONException) {
                reqJo["data"] = String(requestInfo.bodyByte)
            }

            logJo["req"] = reqJo

            respondInfo?.let {
                val rspJo = JSONObject(true)
                // Header names are matched without regard to case.
                rspJo["compressMethod"] = GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(it.header, "Gw-Compress-Type")
                rspJo["dataHandleType"] = GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(it.header, "Gw-Datahandle-Type")
                rspJo["header"] = it.header
                try {
                    // A body that is not a JSON object is logged as its raw string.
                    rspJo["data"] = JSON.parseObject(it.body, JSONObject::class.java)
                } catch (t: Throwable) {
                    rspJo["data"] = it.body
                }
                logJo["rsp"] = rspJo
            }

            // responseLogcat is called whenever respondInfo is present. run returns Unit, which is
            // not null, so the elvis branch runs only when respondInfo is null.
            respondInfo?.run { responseLogcat(logJo) } ?: requestLogcat(logJo)
        } catch (e: Exception) {
            // Any failure while building the log is printed and swallowed, so logging never fails
            // a transmit.
            e.printStackTrace()
        }

    }
}

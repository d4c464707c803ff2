/*
 * Builds the NClient for a TCP gateway transmitter and watches that client's heartbeats.
 * getNClient assembles the client from several sources: GatewayRouteManager timeouts, a data
 * config with no compression and an encryption type chosen by RemoteCompatUtil, and keys from
 * GatewayAuxiliaryFunction. HeartbeatTicker checks each tick against the transmitter's current
 * client. A valid tick rearms a 10-second timer that calls the stayActive action given at
 * construction, and any other tick shuts the transmitter down.
 */
package com.dc.angry.gateway.transmitter

import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.compat.RemoteCompatUtil
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.ping.PingResult
import com.dc.angry.abstraction.gateway.transmitter.BaseTcpTransmitter
import com.dc.angry.abstraction.gateway.util.SingleTimeTask
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.manager.GatewayRouteManager
import com.dc.angry.s_client.SClientExecutor
import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.callback.IHeartbeatTicker
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.sdk_client.client.NClient
import com.dc.angry.sdk_client.config.DataOperateConfig
import com.dc.angry.sdk_client.config.HeartbeatConfig
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.log.Agl

class NClientTcpTransmitter(
    host: String,
    port: String,
    doPing: (Tuple2<String, String>) -> ITask<PingResult>,
    private val stayActive: () -> Unit,
) : BaseTcpTransmitter(host, port, doPing), IConnectStateManager {
    /**
     * Each call builds a new client and reads all of its settings when the call is made.
     */
    override fun getNClient(): INClient = NClient.Builder(host, ConvertUtils.s2i(port))
        .run {
            // requestTimeout sets both the read and write timeouts, and connectTimeout applies
            // only to opening the connection.
            GatewayRouteManager.let { routeManager ->
                readTimeout(routeManager.requestTimeout.toLong())
                    .writeTimeout(routeManager.requestTimeout.toLong())
                    .connectTimeout(routeManager.connectTimeout.toLong())
            }
        }
        .dataOperateConfig(
            DataOperateConfig(
                GatewayProtobuf.CompressType.NONE_COMPRESS,
                if (RemoteCompatUtil.mustProtectNetwork())
                    GatewayProtobuf.EncryptionType.CHAHCA20
                else
                    GatewayProtobuf.EncryptionType.ENCRYPTION
            )
        )
        .unknownErrorHandler(UnknownErrorHandler())
        .run {
            // The heartbeat config hands this transmitter to a HeartbeatTicker, so each tick can
            // be compared with the transmitter's current mNClient.
            val tempForExpansionApi = GatewayAuxiliaryFunction
            appKey(tempForExpansionApi.getAppKey())
                .gatewayKey(tempForExpansionApi.getGatewayKey(false))
                .heartbeatConfig(HeartbeatConfig(false, heartbeatTicker = HeartbeatTicker(this@NClientTcpTransmitter)))
                .withExecutor { host, port -> SClientExecutor(host, port) }
                .monitorMissingPacket(MissingPacketMonitor())
        }
        .build()

    override fun requestLogcat(jo: JSONObject) {
        // The format string and its argument array are returned from a lambda, so the
        // pretty-printed JSON is built inside the logger's callback.
        Agl.d {
            Tuple2("(sdk-checkRequest) %s", arrayOf(JSONObject.toJSONString(jo, true)))
        }
    }

    override fun responseLogcat(jo: JSONObject) {
        Agl.d {
            Tuple2("(sdk-checkResponse) %s", arrayOf(JSONObject.toJSONString(jo, true)))
        }
    }

    /**
     * Each ticker serves one transmitter and holds at most one pending timeout task, which is
     * replaced on every accepted tick.
     */
    class HeartbeatTicker(private val transmitter: NClientTcpTransmitter) : IHeartbeatTicker {

        private var heartbeatTask: SingleTimeTask? = null

        override fun tick(client: INClient) {
            // A tick is accepted only while the transmitter is up and the ticking client is the
            // one it currently holds.
            if (!transmitter.isConnectionShutdown && transmitter.mNClient == client) {
                Agl.lm("--SDK  网络--连接--心跳包--client--%d--transmitter--%d--host--%s--port--%s--", client.hashCode(), hashCode(), transmitter.host, transmitter.port)
                // Stopping the old task first keeps a single timer alive. For example, ticks at 0
                // s and 4 s leave one task due at 14 s, so stayActive runs only after 10 s with no
                // tick.
                heartbeatTask?.stop()
                // starts the keep-alive strategy unless the next heartbeat stops this task first
                heartbeatTask = SingleTimeTask({
                    Agl.d("--网络--连接--心跳包--超时--保活策略开始--")
                    transmitter.stayActive()
                }, 10000L)
                // The release hook reads heartbeatTask when it runs, so the transmitter can cancel
                // whichever timer is current.
                transmitter.heartbeatRelease = {
                    heartbeatTask?.stop()
                }
            } else {
                Agl.lm("--SDK  清理--游离--client--%d--transmitter--%d--", client.hashCode(), hashCode())
                // A tick from a client other than the current one, or one arriving after shutdown,
                // ends this transmitter.
                transmitter.shutdown()
            }
        }
    }
}

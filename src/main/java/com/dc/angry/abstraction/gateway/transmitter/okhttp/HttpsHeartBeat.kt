/*
 * Probes a gateway host over HTTPS and, after repeated failures, hands recovery to the gateway
 * service. start() builds a block that sends a HEAD request to the health-check path. The block
 * counts consecutive failures, and the TimeTask that runs it can later be stopped through
 * releaseAction. When the count reaches failNumber, the probe stops itself. It then sends a
 * "healthcheck" request through IGatewayService, but only if the device still has network.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp

import com.dc.angry.abstraction.gateway.util.TimeTask
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.log.Agl
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * https心跳处理
 */
class HttpsHeartBeat(private val gatewayServiceGetter: () -> IGatewayService,
                     private val hostAndPort: Pair<String, String>) {

    private var isStart = false
    private var releaseAction: (() -> Unit)? = null

    /**
     * Used both as the probe's URL path and as the servicePath of the request sent when recovery
     * is handed over.
     */
    private val healthCheck = "healthcheck"
    private val failNumber = 3

    private val request: Request
    private val client = run {
        val builder = OkHttpClient().newBuilder()
        builder.build()
    }

    init {
        request = Request.Builder()
            .url("https://${hostAndPort.first}:${hostAndPort.second}/$healthCheck")
            .method("HEAD", null)
            .build()
    }

    fun interrupt() {
        isStart = false
        releaseAction?.invoke()
    }

    fun start() {
        // A second start() while running is ignored; only interrupt() clears the flag so a later
        // start() can begin a new probe.
        if (isStart) return
        isStart = true
        // Stops any task left from an earlier start, so at most one probe block is active.
        releaseAction?.invoke()

        // Any 200 resets the count, so only consecutive failures add up: for example, 200, 500,
        // IOException, 404 gives a count of 3.
        var currentFailCount = AtomicInteger(0)
        val timeTask = TimeTask {
            try {
                client.newCall(request).execute().use { response ->
                    Agl.lm("--sdk https--心跳--host--${hostAndPort.first}--port--${hostAndPort.second}--${response.code}--${response.isSuccessful}")
                    if (response.code != 200) {
                        currentFailCount.addAndGet(1)
                    } else {
                        currentFailCount.set(0)
                    }
                }
            } catch (e: IOException) {
                currentFailCount.addAndGet(1)
            }
            if (currentFailCount.get() >= failNumber) {
                // With no connection, the probe just stops and skips the gateway request.
                if (!NetworkUtils.isConnected()) {
                    Agl.lm("用户网络不可用, 不做保活连接")
                    interrupt()
                    return@TimeTask
                }
                interrupt()
                gatewayServiceGetter().distribute(GatewayRequestInfo().apply {
                    servicePath = healthCheck
                }).await(Tasker.StubAwait())
            }
        }
        // interrupt() and the next start() call this to stop the task.
        releaseAction = timeTask::stop
    }

}

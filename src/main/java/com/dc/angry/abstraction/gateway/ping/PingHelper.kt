/*
 * Checks that a gateway host can be reached before a long link is opened to it. superPing
 * resolves the host (a failure is a DNSException), then tries a socket connect to the port and,
 * when that fails, the system ping. Each check is recorded in a PingLog counted by the ping log
 * processor of the gateway type ("game" or the SDK's).
 */
package com.dc.angry.abstraction.gateway.ping

import com.dc.angry.abstraction.gateway.exception.DNSException
import com.dc.angry.abstraction.gateway.newlog.GamePingLogProcessor
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog
import com.dc.angry.abstraction.gateway.newlog.PingLogProcessor
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

class PingHelper(private val timeoutConfig: TimeoutConfig) {

    private val timeToLive = 64

    fun superPing(hostAndPort: Tuple2<String, String>, gatewayType: String): ITask<PingResult> {
        return Tasker.just {
            val log = NewDistributeLog.PingLog()
            log.gatewayType = gatewayType
            log.pingHost = hostAndPort.item1
            log.pingPort = hostAndPort.item2
            log.configPingTimeout = timeoutConfig.javaPingTimeout.toLong()
            val isGame = NewDistributeLog.GATEWAY_TYPE_GAME == gatewayType
            if (isGame) GamePingLogProcessor.pingStart(log) else PingLogProcessor.pingStart(log)
            var error: Throwable? = null
            try {
                ping(log, hostAndPort.item1, hostAndPort.item2.toInt())
            } catch (t: Throwable) {
                error = t
                throw t
            } finally {
                if (isGame) GamePingLogProcessor.pingEnd(log, error) else PingLogProcessor.pingEnd(log, error)
            }
        }.toTask()
    }

    private fun ping(log: NewDistributeLog.PingLog, host: String, port: Int): PingResult {
        log.pingDnsStartTime = System.currentTimeMillis()
        val address = try {
            InetAddress.getByName(host)
        } catch (e: Exception) {
            log.pingDnsEndTime = System.currentTimeMillis()
            throw DNSException.hostError("resolve host \"$host\" failed: ${e.message}", e)
        }
        log.pingDnsEndTime = System.currentTimeMillis()
        log.dnsIsSuccess = true
        log.pingDNSIp = address.hostAddress

        log.javaPingTimeout = timeoutConfig.javaPingTimeout
        log.javaPingTTL = timeToLive
        log.javaPingStartTime = System.currentTimeMillis()
        val start = System.nanoTime()
        try {
            Socket().use { it.connect(InetSocketAddress(address, port), timeoutConfig.javaPingTimeout) }
            log.javaPingIsSuccess = true
        } catch (e: Exception) {
            log.javaPingErrMsg = e.toString()
        }
        log.javaPingEndTime = System.currentTimeMillis()
        if (log.javaPingIsSuccess) {
            val result = PingResult(address)
            result.isReachable = true
            result.timeTaken = (System.nanoTime() - start) / 1_000_000f
            return result
        }
        return PingNative.ping(address, PingOptions(timeoutConfig.nativePingTimeout, timeToLive), log)
    }
}

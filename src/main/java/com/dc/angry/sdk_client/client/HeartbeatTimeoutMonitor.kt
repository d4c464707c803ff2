/*
 * Watches for heartbeat silence. Start schedules a task after heartbeatInterval, reset records the
 * time of the latest heartbeat, and kill stops the task. If the task finds more than four
 * intervals since the last record, it reports a remote connection break to the receiver.
 */
package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.NConnectException
import com.dc.angry.sdk_client.utils.NThreadManager

import java.util.concurrent.ScheduledFuture

internal class HeartbeatTimeoutMonitor(private val receiver: IClientReceiver, private val heartbeatInterval: Long) : IHeartbeatTimeoutMonitor {

    /**
     * Zero while running. Kill sets it to one so a pending run exits.
     */
    private var flag = 0
    private var heartbeatRecord = System.currentTimeMillis()
    private var timeoutFuture : ScheduledFuture<*>? = null

    private fun cancel(interrupt: Boolean) {
        timeoutFuture?.cancel(interrupt)
        timeoutFuture = null
    }

    override fun kill() {
        synchronized(this) {
            flag = 1
            cancel(false)
        }
    }

    override fun reset() {
        synchronized(this) {
            heartbeatRecord = System.currentTimeMillis()
        }
    }

    override fun start() {
        synchronized(this) {
            // Cancelling first keeps a restart from leaving an older task in place.
            cancel(true)
            this.heartbeatRecord = System.currentTimeMillis()
            this.flag = 0
            timeoutFuture = NThreadManager.postSchedule(object : Runnable{
                override fun run() {
                    val lastRecord = synchronized(this@HeartbeatTimeoutMonitor) {
                        if (flag != 0) {
                            // 已经被kill了
                            cancel(true)
                            return
                        }
                        heartbeatRecord
                    }
                    // With a 5000 ms interval, an error is reported only when more than 20000 ms
                    // have passed since the last reset or start.
                    if (System.currentTimeMillis() - lastRecord > heartbeatInterval * 4) {
                        // 给四次心跳的时间去等待服务端回应，都没回应，判定连接有问题
                        receiver.connectError(NConnectException.remoteConnectBreak("heartbeat timeout!"))
                    }
                }

            }, heartbeatInterval, false)
        }
    }
}

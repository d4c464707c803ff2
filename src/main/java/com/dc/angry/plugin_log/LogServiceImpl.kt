/*
 * Routes log calls to four loggers: system messages by level, events, vital records and big-data
 * monitor entries, each also echoed to the console through Agl. Setup runs in a fixed order.
 * onServiceLoad stores the Config, and onServiceStart subscribes to the Android onCreate signal.
 * That signal runs initContext, which builds the loggers, marks the service ready, releases any
 * waiting callback and schedules the first upload. The loggers are lateinit, so the logging
 * methods must not be called before initContext has run.
 */
package com.dc.angry.plugin_log

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.ILogInnerService
import com.dc.angry.api.service.internal.ILogService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.apt.ano.ServiceProviders
import com.dc.angry.base.task.ITask
import com.dc.angry.plugin_log.api.ISendListener
import com.dc.angry.plugin_log.api.IUploader
import com.dc.angry.plugin_log.api.logger.IBigDataLogger
import com.dc.angry.plugin_log.api.logger.IEventLogger
import com.dc.angry.plugin_log.api.logger.ISystemLogger
import com.dc.angry.plugin_log.api.logger.IVitalLogger
import com.dc.angry.plugin_log.helper.ThreadHelper
import com.dc.angry.plugin_log.log.logger.BigDataLogger
import com.dc.angry.plugin_log.log.logger.EventLogger
import com.dc.angry.plugin_log.log.logger.SystemLogger
import com.dc.angry.plugin_log.log.logger.VitalLogger
import com.dc.angry.utils.common.AppUtils
import com.dc.angry.utils.log.Agl

@ServiceProviders(ServiceProvider(ILogService::class), ServiceProvider(ILogInnerService::class))
internal class LogServiceImpl : ILogService, ILogInnerService, IServiceLifecycle<LogServiceImpl.Config> {
    private lateinit var config: Config
    private lateinit var systemLogger: ISystemLogger
    private lateinit var eventLogger: IEventLogger
    private lateinit var vitalLogger: IVitalLogger
    private lateinit var bigDataLogger: IBigDataLogger
    private lateinit var sendListener: ISendListener

    /**
     * Holds at most one callback registered before initialization; a second early registration
     * replaces the first, and initContext clears it after invoking it.
     */
    @Volatile
    private var listener: ((ILogService) -> Int)? = null
    @Volatile
    private var initialized = false
    /**
     * Must be assigned before onServiceStart, which reads its lifecycle, and before initContext,
     * which passes its context to three of the loggers.
     */
    lateinit var androidService: IAndroidService

    private fun initContext() {

        systemLogger = SystemLogger(config.isTest)
        eventLogger = EventLogger(androidService.context, config.isTest)
        vitalLogger = VitalLogger(androidService.context, config.isTest)
        bigDataLogger = BigDataLogger(androidService.context, config.isTest)

        // One send call flushes all four loggers in turn; the casts rely on the fields holding the
        // concrete classes assigned just above.
        sendListener = ISendListener {
            (systemLogger as SystemLogger).send()
            (eventLogger as EventLogger).send()
            (vitalLogger as VitalLogger).send()
            (bigDataLogger as BigDataLogger).send()
        }
        // The flag is set before the waiting callback runs, so any registerInitCallback call that
        // sees it invokes its argument directly instead of storing it.
        val pending = synchronized(this) {
            initialized = true
            listener.also { listener = null }
        }
        pending?.invoke(this)
    }

    override fun debug(info: String) {
        // Debug and trace output are recorded only when AppUtils reports a debug app, while the
        // other levels always reach the system logger.
        if (AppUtils.isAppDebug()) {
            Agl.d("angry_log_debug: info = $info")
            systemLogger.log(ISystemLogger.LogLevel.DEBUG, info)
        }
    }

    override fun doMonitor(extra: Any?) {
        Agl.d("angry_do_monitor: extra = $extra")
        bigDataLogger.log(extra ?: return)
    }

    override fun error(info: String) {
        Agl.e("angry_log_error: info = $info")
        systemLogger.log(ISystemLogger.LogLevel.ERROR, info)
    }

    override fun event(eventType: String, eventId: String, extra: ILogService.EventBean?) {
        Agl.d("angry_event: eventType = $eventType , eventId = $eventId , extra = $extra")
        // This overload carries no event time, so null is passed in its place.
        eventLogger.log(eventType, eventId, extra, null)
    }

    override fun event(eventType: String, eventId: String, extra: Map<String, *>?, eventTime: String?) {
        Agl.d("angry_event: eventType = $eventType , eventId = $eventId , extra = $extra")
        eventLogger.log(eventType, eventId, extra, eventTime)
    }

    override fun fatal(info: String) {
        Agl.e("angry_log_fatal: info = $info")
        systemLogger.log(ISystemLogger.LogLevel.FATAL, info)
    }

    override fun info(info: String) {
        Agl.i("angry_log_info: info = $info")
        systemLogger.log(ISystemLogger.LogLevel.INFO, info)
    }

    override fun internal(throwable: Throwable) {
        Agl.d("angry_event_internal: throwable = $throwable")
        eventLogger.internal(throwable)
    }

    override fun onServiceLoad(config: Config) {
        this.config = config
    }

    override fun onServiceStart() {
        // Nothing is built until the onCreate signal fires; if it fires more than once, the
        // loggers are rebuilt and another upload is scheduled each time.
        androidService.lifeCycle.onCreate.subscribe {
            initContext()
            // first upload of the collected logs, 10 seconds after creation
            ThreadHelper.postDelayed(10000L) {
                sendListener.send()
            }
        }
    }

    override fun onServiceUnload() {}

    override fun registerInitCallback(popCachedLogs: (ILogService) -> Int) {
        // Once initialized, the callback runs at once on the caller's thread; its Int result is
        // ignored on both paths.
        synchronized(this) {
            if (!initialized) {
                listener = popCachedLogs
                return
            }
        }
        popCachedLogs.invoke(this)
    }

    override fun sendDcMonitor(httpPath: String, extra: Map<String, *>): ITask<Boolean> {
        Agl.d("sendDcMonitor: httpPath = $httpPath ,  extra = $extra")
        // A new uploader is built on each call with the test flag from the loaded config, and its
        // task goes back to the caller without being awaited.
        return com.dc.angry.plugin_log.log.LogUploader<Any>(config.isTest).send(httpPath, extra)
    }

    override fun trace(info: String) {
        if (AppUtils.isAppDebug()) {
            Agl.d("angry_log_trace: info = $info")
            systemLogger.log(ISystemLogger.LogLevel.TRACE, info)
        }
    }

    override fun vital(vitalType: String, vitalId: String, extra: Map<String, *>?) {
        Agl.d("angry_vital: vitalType = $vitalType , vitalId = $vitalId , extra = $extra")
        vitalLogger.logVital(vitalType, vitalId, extra)
    }

    override fun warn(info: String) {
        Agl.w("angry_log_warn: info = $info")
        systemLogger.log(ISystemLogger.LogLevel.WARN, info)
    }

    /**
     * fastjson builds this from the "is_test" key, and the value is passed to every logger and to
     * the uploader.
     */
    data class Config @JSONCreator
    constructor(
        @JSONField(name = "is_test")
        val isTest: Boolean?
    )
}

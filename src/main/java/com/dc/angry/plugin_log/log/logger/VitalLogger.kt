/*
 * Records vital events in a database repository named angry_vital and starts the inherited upload
 * loop once each write succeeds. Each entry carries a timestamp from
 * DateFormatUtils.formatShanghaiTime and the engine type and version read from the bundled
 * common_config.json asset. VitalLogBean holds one entry, and its JSONField names fix the keys
 * used when it is serialized.
 */
package com.dc.angry.plugin_log.log.logger

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.alibaba.fastjson.parser.Feature
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.IVitalLogger
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.DatabaseLogRepository
import com.dc.angry.plugin_log.utils.DateFormatUtils
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl
import java.util.Date

internal class VitalLogger(context: Context, isTest: Boolean?) : AbstractLogger<VitalLogger.VitalLogBean>(),
    IVitalLogger {

    override val logName = "angry_vital"

    override val repository = DatabaseLogRepository(
        logName,
        context,
        VitalLogBean::class.java
    )

    override val uploader = LogUploader<VitalLogBean>(isTest)

    /**
     * Empty until the asset has been read, and used as the marker for whether configJson has been
     * set.
     */
    private var configText: String = ""

    private lateinit var configJson: JSONObject

    /**
     * Loads and parses the asset lazily on the first call and reuses the parsed object for later
     * keys. A missing key, an unreadable asset or bad JSON all make it return an empty string. If
     * readAssets throws, configText stays empty, so the next call tries again.
     */
    private fun getConfigValue(key: String): String {
        try {
            if (configText == "") {
                configText =
                    DeviceUtil.readAssets(Utils.getApp(), "common_config.json")
                configJson =
                    JSONObject.parseObject(
                        configText,
                        Feature.OrderedField
                    )
            }
            return configJson.getString(key)!!
        } catch (e: Exception) {
            // A missing or unreadable config yields an empty value
        }
        return ""
    }


    /**
     * Each call reads engineType and engineVersion through getConfigValue, so both fields are
     * empty strings whenever the config cannot be read.
     */
    override fun logVital(type: String, vitalId: String, extra: Any?) {
        val log = VitalLogBean(
            DateFormatUtils.formatShanghaiTime(Date()),
            type,
            vitalId,
            extra,
            getConfigValue("engineType"),
            getConfigValue("engineVersion")
        )
        Tasker.from(repository.put(log)).await(
            { sendOnSuccess(this) },
            { logStackTrace(it) }
        )

    }

    companion object {
        private fun sendOnSuccess(logger: VitalLogger) {
            logger.send()
        }

        private fun logStackTrace(it: Throwable) {
            Agl.e { buildStackTraceTuple(it) }
        }

        private fun buildStackTraceTuple(it: Throwable): Tuple2<String, Array<Any?>> {
            return Tuple2(Log.getStackTraceString(it), arrayOf())
        }
    }

    data class VitalLogBean @JSONCreator constructor(
        @JSONField(name = "event_time") val event_time: String?,
        @JSONField(name = "vital_type") val vital_type: String,
        @JSONField(name = "vital_id") val vital_id: String,
        @JSONField(name = "extra") val extra: Any?,
        @JSONField(name = "engine_type") val engine_type: Any?,
        @JSONField(name = "engine_version") val engine_version: Any?
    )
}

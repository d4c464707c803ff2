/*
 * Describes one splash screen parsed by fastjson: type, resource name and timings in seconds,
 * which SplashContainerImpl multiplies by 1000 for animator milliseconds; timings default to 0.
 */
package com.dc.angry.splash.entities

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField

class SplashElement @JSONCreator constructor(
    @JSONField(name = "splash_type") var splash_type: String?,
    @JSONField(name = "duration") var duration: Float = 0f,
    @JSONField(name = "fadein_time") var fadein_time: Float = 0f,
    @JSONField(name = "fadeout_time") var fadeout_time: Float = 0f,
    @JSONField(name = "resource_name") var resource_name: String? = null
)

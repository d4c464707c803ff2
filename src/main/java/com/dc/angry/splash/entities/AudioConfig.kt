/*
 * Holds audio settings parsed by fastjson: a delay and a list of audio resources, both nullable.
 */
package com.dc.angry.splash.entities

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField

class AudioConfig @JSONCreator constructor(
    @JSONField(name = "delay_time") var delay_time: Int?,
    @JSONField(name = "audio_resources") var audio_resources: List<AudioElement>? = null
)

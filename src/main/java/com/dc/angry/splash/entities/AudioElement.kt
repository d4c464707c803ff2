/*
 * Names one audio resource for fastjson parsing; the name may be null.
 */
package com.dc.angry.splash.entities

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField

class AudioElement @JSONCreator constructor(@JSONField(name = "resource_name") var resource_name: String?)

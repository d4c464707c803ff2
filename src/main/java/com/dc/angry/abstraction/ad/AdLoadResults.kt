/*
 * The two results of a BaseAdService load: the ad is ready to show, or loading ran out of time
 * (code 903007, the ad factory's timeout code). Each keeps the helper it came from.
 */
package com.dc.angry.abstraction.ad

import com.dc.angry.api.service.external.IAdManagerService.AdLoadResult

class AdLoadReady(val adHelp: IDCAdHelp) : AdLoadResult(true, 0, "ready")

class AdLoadTimeout(val adHelp: IDCAdHelp) : AdLoadResult(false, 903007, "load timeout")

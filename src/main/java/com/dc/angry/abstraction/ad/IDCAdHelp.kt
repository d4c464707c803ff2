/*
 * One ad of a third-party ad network, built by a BaseAdService subclass. load reports through its
 * callbacks: onReady when the ad can be shown, onTimeout when loading ran out of time, and onFinish
 * with the error when loading ended without a ready ad. show reports the network's result codes to
 * callback (7 or 8 shown, 4 cancelled by the user, -201 not ready, -202 network error, -501 unknown
 * or destroyed ad).
 */
package com.dc.angry.abstraction.ad

interface IDCAdHelp {
    fun getStatus(): Boolean

    fun destroy()

    fun load(ref: String?, onReady: () -> Unit, onTimeout: () -> Unit, onFinish: (Throwable) -> Unit)

    fun show(callback: (Int) -> Unit, ref: String?)
}

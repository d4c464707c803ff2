/*
 * What SplashService drives on the first activity: the splash list, its audio, the game's start
 * callback and dismissal.
 */
package com.dc.angry.splash.container

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.splash.entities.AudioElement
import com.dc.angry.splash.entities.SplashElement

interface SplashContainer {
    fun isShowing(): Boolean

    fun playAudioList(audios: List<AudioElement>?)

    fun startSplash(mSplashList: List<SplashElement>?)

    fun setGameStartCallback(gameAction: Action0)

    fun stop()
}

/*
 * Shows a splash screen once per application launch and plays configured audio alongside it.
 * onServiceLoad stores the splash and audio lists from config. onServiceStart subscribes to
 * Android lifecycle events: application creation arms a flag, and the next activity creation
 * consumes it to build a container, schedule audio and start the splash. Callers can then set an
 * end callback or stop the container.
 */
package com.dc.angry.splash

import android.os.Handler

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.INetService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.external.ISplashService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDCRemoteService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.splash.container.SplashContainer
import com.dc.angry.splash.container.SplashContainerImpl
import com.dc.angry.splash.container.SplashImpl
import com.dc.angry.splash.entities.AudioConfig
import com.dc.angry.splash.entities.AudioElement
import com.dc.angry.splash.entities.SplashElement
import com.dc.angry.splash.sumeru.SplashSumeruManager

@ServiceProvider(ISplashService::class)
class SplashService : ISplashService, IServiceLifecycle<SplashService.Config> {

    private val splashConfigManager = SplashSumeruManager()

    class Config @JSONCreator constructor(
        @JSONField(name = "splash") val splashList: List<SplashElement>,
        @JSONField(name = "audio") val audio: AudioConfig? = null
    )

    /**
     * Stays false until an activity creation has built a container.
     */
    override fun isShowing() = mSplashImpl?.isShowing() ?: false

    lateinit var mNetService: INetService
    lateinit var mRemoteService: IDCRemoteService
    lateinit var mPackageService: IPackageService
    lateinit var mAndroidService: IAndroidService
    private var mConfig: Config? = null
    private var mSplashImpl: SplashContainer? = null
    private var mSplashList: List<SplashElement>? = null
    private var mAudioList: List<AudioElement>? = null

    /**
     * Only the first onCreate after onApplicationCreate sees true. Later activity creations return
     * early, so the splash shows once per launch.
     */
    private var mHasShowSplash: Boolean = false

    /**
     * A null config leaves both lists null.
     */
    override fun onServiceLoad(config: Config?) {
        mConfig = config
        mSplashList = config?.splashList
        mAudioList = config?.audio?.audio_resources

        AKLogger.debug("SplashService onServiceLoad mSplashList = ${JSON.toJSONString(mSplashList)}")
    }

    override fun onServiceStart() {

        mAndroidService.lifeCycle.onApplicationCreate.subscribe {
            mHasShowSplash = true
        }

        mAndroidService.lifeCycle.onCreate.subscribe {
            if (!mHasShowSplash) {
                return@subscribe
            }

            // A game id of "115" selects SplashContainerImpl; any other id selects SplashImpl.
            // Audio is posted on the current thread's looper after delay_time seconds, so 3 gives
            // 3000 ms and a missing value plays at once.
            mSplashImpl =
                    if (mPackageService.gameId == "115") {
                        SplashContainerImpl(mAndroidService.activity)
                    } else {
                        SplashImpl(mAndroidService.activity)
                    }

            // the audio delay is configured in seconds
            Handler().postDelayed(
                { mSplashImpl?.playAudioList(mAudioList) },
                (mConfig?.audio?.delay_time ?: 0) * 1000L
            )

            // Cached splash elements from the manager take precedence over the config list.
            mSplashImpl?.startSplash(
                if (splashConfigManager.hasCachedSplash()) {
                    splashConfigManager.getValidSplashElements()
                } else {
                    mSplashList
                }
            )
            mHasShowSplash = false
        }

        // Runs once at start, separately from the per-activity subscription.
        splashConfigManager.bindOnAgreeProtocol(mAndroidService, mRemoteService, mNetService)
    }

    override fun onServiceUnload() {
    }

    /**
     * Has no effect while mSplashImpl is null, that is, before the first splash starts.
     */
    override fun setSplashEndCallback(gameAction: Action0) {
        mSplashImpl?.setGameStartCallback(gameAction)
    }

    /**
     * Has no effect while mSplashImpl is null, that is, before the first splash starts.
     */
    override fun stop() {
        mSplashImpl?.stop()
    }

}

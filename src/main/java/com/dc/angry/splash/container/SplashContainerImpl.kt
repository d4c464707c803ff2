/*
 * Shows a sequence of image splash screens over an Activity's window, then runs a game start
 * callback. startSplash adds a transparent full-screen FrameLayout to the decor view and builds
 * one deferred action per usable png or jpg element. showNext runs the action at currentIndex: the
 * image is added, fades in, holds, and fades out. Earlier images are then removed and the index
 * advances; after the last one, postDismiss removes the overlay on the UI thread and runs the
 * stored game start action. isShowing only reports whether the overlay exists.
 */
package com.dc.angry.splash.container

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.splash.entities.AudioElement
import com.dc.angry.splash.entities.SplashElement
import com.dc.angry.splash.util.SplashResourceUtils

class SplashContainerImpl(private val activity: Activity) : SplashContainer {
    private var overlayView: FrameLayout? = null
    /**
     * One entry per kept splash element, in list order; each receives the end callback that runs
     * after its fade-in.
     */
    private val splashActionList = ArrayList<Action1<Action2<View?, SplashElement?>?>>()
    /**
     * Set by startSplash even for an empty list; setGameStartCallback uses it to decide whether to
     * defer the callback.
     */
    private var started = false
    /**
     * Run once and cleared by removeOverlay.
     */
    private var gameStartAction: Action0? = null
    /**
     * Index into splashActionList of the splash on screen; showNext dismisses once it passes the
     * last index.
     */
    private var currentIndex = 0
    private var nextAction: Action0? = null
    /**
     * Removal touches views, so it is posted to the UI thread; the lock guards only the posting,
     * not the removal itself.
     */
    fun postDismiss() {
        synchronized(this) {
            activity.runOnUiThread { removeOverlay(this) }
        }
    }

    private fun createImageAction(splash: SplashElement): Action1<Action2<View?, SplashElement?>?>? {
        // A null result makes startSplash drop this element.
        if (!SplashResourceUtils.isResourceAvailable(splash, activity)) {
            return null
        }
        val imgView = ImageView(activity.applicationContext)
        // Remote resources load from their cached URI, local ones by resource id.
        val model: Any? = if (SplashResourceUtils.isRemoteResource(splash)) {
            SplashResourceUtils.getCachedUri(splash)
        } else {
            SplashResourceUtils.getResourceId(splash, activity)
        }
        // Loading is asynchronous and skips the disk cache, so the view can be added and start
        // fading in before the image arrives.
        Glide.with(activity).load(model)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(imgView)
        imgView.scaleType = ImageView.ScaleType.FIT_CENTER
        // -0x1 is 0xFFFFFFFF, opaque white in ARGB.
        imgView.setBackgroundColor(-0x1)
        // The view is only attached when showNext invokes this action.
        return Action1 { action -> addAndFadeOut(imgView, splash, action) }
    }

    override fun setGameStartCallback(gameAction: Action0) {
        synchronized(this) {
            AKLogger.debug("$TAG setGameStartCallback gameAction = $gameAction")
            // If startSplash has not run or the overlay is up, the action is stored and
            // removeOverlay runs it on the UI thread when the splash ends. Started with no overlay
            // (empty list, or already dismissed) means it runs at once.
            if (isShowing() || !started) {
                this.gameStartAction = gameAction
            } else {
                gameAction.call()
            }
        }
    }

    override fun playAudioList(audios: List<AudioElement>?) {}
    override fun startSplash(mSplashList: List<SplashElement>?) {
        synchronized(this) {
            started = true
            // An empty list returns before any overlay is added, so isShowing stays false. A null
            // list still adds the overlay, then showNext dismisses it at once.
            if (mSplashList != null && mSplashList.size == 0) {
                return
            }
            overlayView = FrameLayout(activity)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            overlayView?.setBackgroundColor(Color.TRANSPARENT)
            overlayView?.setLayoutParams(params)
            (activity.window.decorView as ViewGroup).addView(overlayView)
            var currentSplashAction: Action1<Action2<View?, SplashElement?>?>?
            if (mSplashList != null) {
                for (element in mSplashList) {
                    // Unsupported types and unavailable resources yield null and are skipped, so
                    // indices count only kept elements.
                    currentSplashAction = createElementAction(element)
                    if (currentSplashAction != null) {
                        splashActionList.add(currentSplashAction)
                        AKLogger.debug("$TAG addSplashAction element = ${JSON.toJSONString(element)}, currentSplashAction = $currentSplashAction")
                    }
                }
            }
            showNext()
        }
    }

    override fun isShowing(): Boolean =
        overlayView != null

    /**
     * The start delay holds the view at full alpha first; e.g. duration 2.5 and fadeout_time 0.5
     * give a 2500 ms hold, then a 500 ms fade, then the action.
     */
    private fun fadeOut(splash: SplashElement, targetView: View, action: Action0) {
        val objectAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f)
        objectAnimator.setDuration((splash.fadeout_time * 1000).toLong())
        objectAnimator.addListener(FadeOutListener(action))
        objectAnimator.setStartDelay((splash.duration * 1000).toLong())
        objectAnimator.start()
    }

    private fun createElementAction(element: SplashElement): Action1<Action2<View?, SplashElement?>?>? {
        val type = element.splash_type
        // The comparison is case-sensitive; a null type also yields null.
        return if ("png" == type || "jpg" == type) createImageAction(element) else null
    }

    private fun showNext() {
        // With no kept actions, size is 0 and 0 > -1, so the overlay is dismissed straight away.
        if (currentIndex > splashActionList.size - 1) {
            AKLogger.error("$TAG showNext error mCurrentIndex = $currentIndex is more than mSplashActionList size.")
            postDismiss()
            return
        }
        AKLogger.debug("$TAG mCurrentIndex = $currentIndex, size = ${splashActionList.size}")
        var endAction: Action2<View?, SplashElement?>
        // With three actions, indices 0 and 1 remove themselves and advance; index 2 takes the
        // dismissal path.
        if (currentIndex == splashActionList.size - 1) { // last one
            endAction = Action2 { view, splash -> fadeInElement(view, splash) }
        } else {
            endAction = Action2 { view, splash -> fadeInThenRemove(view, splash) }
        }
        splashActionList[currentIndex].call(endAction)
    }

    private fun addAndFadeOut(
        view: View,
        splash: SplashElement,
        action: Action2<View?, SplashElement?>?
    ) {
        overlayView?.addView(view)
        fadeIn(view, splash, action)
    }

    private fun fadeIn(
        targetView: View,
        splash: SplashElement,
        fadeOutAction: Action2<View?, SplashElement?>?
    ) {
        // Alpha runs 0 to 1 over fadein_time seconds; FadeInListener then hands the view and
        // element to the end action.
        val objectAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f)
        objectAnimator.setDuration((splash.fadein_time * 1000).toLong())
        objectAnimator.addListener(FadeInListener(fadeOutAction, targetView, splash))
        objectAnimator.start()
    }

    private fun fadeInThenRemove(view: View?, splash: SplashElement?) {
        // FadeInListener always passes the non-null view and element it was built with.
        fadeOut(splash!!, view!!) { onViewRemoved(view) }
    }

    private fun onViewRemoved(view: View) {
        // The increment comes before showNext so that the next action is picked.
        currentIndex++
        overlayView?.removeView(view)
        showNext()
    }

    private fun fadeInElement(view: View?, splash: SplashElement?) {
        // The last view is not removed here; removeOverlay clears all of the overlay's children.
        nextAction = Action0 { finishCurrent() }
        fadeOut(splash!!, view!!, nextAction!!)
    }

    private fun finishCurrent() {
        currentIndex++
        postDismiss()
    }

    override fun stop() {}
    /**
     * No-op base, so the listeners below override only onAnimationEnd.
     */
    abstract class SplashAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    class FadeInListener(
        private val action: Action2<View?, SplashElement?>?,
        private val view: View,
        private val element: SplashElement
    ) : SplashAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            action?.call(view, element)
        }

    }

    class FadeOutListener(private val action: Action0) : SplashAnimatorListener() {
        /**
         * Android also calls onAnimationEnd after a cancel, so the chain continues either way.
         */
        override fun onAnimationEnd(animation: Animator) {
            action.call()
        }

    }

    companion object {
        const val TAG = "VikingardSplashImpl"
        // 在这里移除
        private fun removeOverlay(context: SplashContainerImpl) {
            // Runs on the UI thread via postDismiss; with no overlay, it only clears state and
            // runs the callback.
            val decorView = context.activity.window.decorView as ViewGroup
            context.overlayView?.let { overlayView ->
                for (i in 0 until overlayView.childCount) {
                    overlayView.getChildAt(i).clearAnimation()
                }
                overlayView.visibility = View.GONE
                overlayView.removeAllViews()
                decorView.removeView(overlayView)
            }
            // Cleared even when no overlay existed, so isShowing is false afterwards.
            context.overlayView = null
            // If no callback has been stored yet, nothing runs here; a later setGameStartCallback
            // then calls its action directly.
            context.gameStartAction?.call()
            context.gameStartAction = null
        }
    }
}

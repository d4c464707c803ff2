/*
 * Shows a sequence of full-screen splash screens (still images, GIFs and MP4 videos) over the
 * activity's window, then hands control to the game, and can also play a chain of raw audio
 * resources. startSplash turns each SplashElement into a deferred Action1 and stores it in
 * mSplashActionList. showNext calls the entry at currentIndex with an Action2 that fades the view
 * out after its display time, then either advances or, for the last entry, tears everything down.
 * Each view invokes that Action2 itself: images after fading in, videos when playback completes or
 * fails, and GIFs when their single loop ends or loading fails. container is non-null while the
 * overlay is attached, and gameStartCallback should be set before startSplash so it fires when the
 * sequence ends or stop dismisses it.
 */
package com.dc.angry.splash.container

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.splash.entities.AudioElement
import com.dc.angry.splash.entities.SplashElement
import com.dc.angry.splash.util.SplashResourceUtils
import java.io.File

/**
 * Every splash view is added to one FrameLayout placed directly on this activity's decor view, as
 * its last child, so it draws over the activity's own content.
 */
class SplashImpl(private val activity: Activity) : SplashContainer {

    companion object {
        const val TAG = "SplashImpl"
    }

    /**
     * Black full-screen overlay. It is null before startSplash and after the sequence finishes or
     * is dismissed, and isShowing reports that state.
     */
    private var container: FrameLayout? = null
    /**
     * One entry per playable element, in list order. Calling an entry attaches that element's view
     * and later invokes the given Action2 once the element has finished showing.
     */
    private val mSplashActionList = ArrayList<Action1<Action2<View, SplashElement>>>()
    private var gameStartCallback: Action0? = null
    /**
     * Index into mSplashActionList of the splash on screen. advanceAfterFade and finishSplashView
     * increment it before the next step runs.
     */
    private var currentIndex = 0

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set as soon as startSplash runs, even for an empty list. stop combines it with isShowing to
     * decide whether to return early.
     */
    private var isLoaded = false

    /**
     * Position in audioElements of the clip being played; it stays -1 until playAudioList starts a
     * list.
     */
    private var audioIndex = -1

    override fun setGameStartCallback(gameAction: Action0) {

        AKLogger.debug("SplashImpl setGameStartCallback gameAction = $gameAction")

        this.gameStartCallback = gameAction
        // Started with no overlay (an empty list) means no splash will end, so the game starts at once.
        if (isLoaded && !isShowing()) {
            gameAction.call()
        }
    }

    /**
     * An empty list returns before any view is created. A null list still attaches the container,
     * and showNext then finds no actions, removes it and calls gameStartCallback at once.
     */
    override fun startSplash(mSplashList: List<SplashElement>?) {

        isLoaded = true

        if (mSplashList != null && mSplashList.size == 0) {
            return
        }

        container = FrameLayout(activity)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        container!!.setBackgroundColor(Color.BLACK)
        container!!.layoutParams = layoutParams

        (activity.window.decorView as ViewGroup).addView(container)

        // Elements with an unsupported type or an unavailable resource yield null and are skipped,
        // so indexes in mSplashActionList can differ from those of the input list.
        mSplashList?.forEach { modelSplash ->

            val currentSplashAction = createSplashAction(modelSplash)

            if (currentSplashAction != null) {

                mSplashActionList.add(currentSplashAction)

                AKLogger.debug("SplashImpl addSplashAction element = ${JSON.toJSONString(modelSplash)}, currentSplashAction = $currentSplashAction")
            }
        }

        showNext()
    }

    /**
     * Picks the builder by splash_type. The match is exact and case-sensitive, so values such as
     * "JPG" or "jpeg" give null and the element is skipped.
     */
    private fun createSplashAction(element: SplashElement): Action1<Action2<View, SplashElement>>? {
        return when (element.splash_type) {
            "jpg", "png" -> {
                createImageSplash(element)
            }
            "mp4" -> {
                createVideoSplash(element)
            }
            "gif" -> {
                createGifSplash(element)
            }
            else -> null
        }
    }

    /**
     * The ImageView is created now, but the GIF is only loaded and attached when the returned
     * action runs.
     */
    private fun createGifSplash(element: SplashElement): Action1<Action2<View, SplashElement>>? {

        if (!SplashResourceUtils.isResourceAvailable(element, activity)) {

            return null
        }

        val imageView = ImageView(activity.applicationContext)

        return Action1 { fadeOutAction -> showGifSplash(imageView, element, this, fadeOutAction) }
    }

    /**
     * The list passed to playAudioList; onAudioCompleted reads it to chain the next clip.
     */
    private var audioElements: List<AudioElement>? = null

    /**
     * Starts the first clip, and each completion then plays the next one until the list runs out.
     * If the first element has a null resource_name, nothing plays and no later clip is started.
     */
    override fun playAudioList(audios: List<AudioElement>?) {

        if (audios == null || audios.isEmpty()) {
            return
        }

        audioElements = audios
        audioIndex = 0

        val theAudioElement = audios[audioIndex]

        val resource_name = theAudioElement.resource_name

        resource_name?.apply {

            playAudio(resource_name)
        }
    }

    override fun isShowing(): Boolean {
        return container != null
    }

    /**
     * Returns early only when startSplash has run and the container is already gone. Otherwise
     * dismissal is posted to the UI thread, where it calls gameStartCallback and clears it.
     */
    override fun stop() {

        if (!isShowing() && isLoaded) {

            return
        }

        activity.runOnUiThread {kotlin.run {

            dismissSplash(this)
        }}
    }

    /**
     * Releases any previous player first, so only one clip plays at a time. setDataSource and
     * prepare run synchronously, so a failure in either propagates out of playAudio.
     */
    private fun playAudio(audioPath: String) {

        mediaPlayer?.release()

        val player = MediaPlayer()

        val rawResId = getRawResourceId(audioPath)

        val uri = Uri.parse("android.resource://${activity.packageName}/$rawResId")

        player.setDataSource(activity.applicationContext, uri)

        player.prepare()

        player.start()

        // Completion moves on to the next element of audioElements.
        player.setOnCompletionListener {

            onAudioCompleted(this@SplashImpl, it)

        }

        mediaPlayer = player
    }

    /**
     * Maps a path to a raw resource by its bare file name without the extension; for example
     * "sounds/intro.mp3" gives "intro". getIdentifier returns 0 when no such resource exists. The
     * name must contain a dot, because otherwise substring(0, -1) throws.
     */
    private fun getRawResourceId(assetName: String): Int {

        val resources = activity.resources

        val fileName = File(assetName.trim()).name

        val name = fileName.substring(0, fileName.lastIndexOf("."))

        val resourceId = resources.getIdentifier(name, "raw", activity.packageName)

        return resourceId
    }

    private fun createVideoSplash(element: SplashElement): Action1<Action2<View, SplashElement>>? {

        if (!SplashResourceUtils.isResourceAvailable(element, activity)) {

            return null
        }

        // TextureView only draws in a hardware-accelerated window, so the flag is set while the
        // video action is being built.
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        val videoView = TextureView(activity.applicationContext)

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        videoView.layoutParams = layoutParams

        // Each video gets its own player, which is configured only once the surface becomes
        // available.
        val playerImpl = MediaPlayer()

        return Action1 { action -> addVideoView(videoView, this, playerImpl, element, action) }
    }

    private fun createImageSplash(element: SplashElement): Action1<Action2<View, SplashElement>>? {

        if (!SplashResourceUtils.isResourceAvailable(element, activity)) {

            return null
        }

        val imageView = ImageView(activity.applicationContext)

        // Remote elements load from their cached URI and local ones from a resource id, with disk
        // caching off in both cases. The load starts here, before the view is attached to the
        // container.
        Glide.with(activity).load(
            if (SplashResourceUtils.isRemoteResource(element)) SplashResourceUtils.getCachedUri(element) else
                SplashResourceUtils.getResourceId(element, activity)
        ).apply(
            RequestOptions.diskCacheStrategyOf(
                DiskCacheStrategy.NONE
            )
        ).into(imageView)

        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setBackgroundColor(Color.WHITE)

        return Action1 { action -> addImageSplash(this@SplashImpl, imageView, element, action) }
    }

    /**
     * When currentIndex is past the last action (including when none were built), the overlay is
     * removed and the game callback fires. Otherwise the current action runs with a completion
     * step chosen by whether it is the last one.
     */
    private fun showNext() {

        if (currentIndex > mSplashActionList.size - 1) {

            AKLogger.error("SplashImpl showNext error mCurrentIndex = $currentIndex is more than mSplashActionList size.")

            (activity.window.decorView as ViewGroup).removeView(container)

            container = null

            gameStartCallback?.call()

            return
        }

        AKLogger.debug("SplashImpl mCurrentIndex = $currentIndex, size = ${mSplashActionList.size}")

        // Only the last splash tears the overlay down after fading. Earlier ones remove their own
        // view and call showNext again.
        val action = if (currentIndex == mSplashActionList.size - 1) {
            Action2 { layoutView: View, element: SplashElement -> showLastImage(this, layoutView, element) }
        } else {
            Action2 { layoutView: View, element: SplashElement -> showNonLastImage(this, layoutView, element) }
        }

        mSplashActionList[currentIndex].call(action)
    }

    /**
     * Completion step of the last splash's fade-out, set by showLastImage.
     */
    private var mDissmissAction: Action0? = null

    private fun showLastImage(
        splashImpl: SplashImpl,
        layoutView: View,
        element: SplashElement
    ) {

        mDissmissAction = Action0 {

            finishSplashView(splashImpl, layoutView)

        }

        fadeOutView(element, layoutView, mDissmissAction!!)
    }

    private fun showNonLastImage(splashImpl: SplashImpl, layoutView: View, element: SplashElement) {

        fadeOutView(element, layoutView, Action0 {

            advanceAfterFade(splashImpl, layoutView)

        })
    }

    /**
     * Fits the video inside the view, keeping its aspect ratio, and centres it. Example: a
     * 1080x1920 view with a 1920x1080 video gives a ratio of 0.5625 and a height of 607, which
     * fits, so the width stays 1080 and yOffset is (1920-607)/2 = 656. A 1920x1080 view with a
     * 1080x1920 video gives a height of 3413, which is too tall, so the width becomes 1080/1.778 =
     * 607, the height 1080 and xOffset 656.
     */
    private fun adjustTextureTransform(
        textureView: TextureView,
        mediaPlayer: MediaPlayer
    ) {

        val textureWidth = textureView.width
        val textureHeight = textureView.height

        // height / width of the video
        val videoRatio = mediaPlayer.videoHeight.toDouble() / mediaPlayer.videoWidth

        var newHeight = (textureWidth * videoRatio).toInt()
        val newWidth: Int

        // Width-bound case: the full-width video is shorter than the view, so it is letterboxed
        // vertically. Otherwise it is fitted to the height and pillarboxed.
        if (textureHeight > newHeight) {

            newWidth = textureWidth

        } else {

            newWidth = (textureHeight / videoRatio).toInt()
            newHeight = textureHeight
        }

        val xOffset = (textureWidth - newWidth) / 2
        val yOffset = (textureHeight - newHeight) / 2

        val matrix = Matrix()
        // setScale replaces whatever the matrix held, so the final transform is only this scale
        // plus the offset.
        textureView.getTransform(matrix)
        // The TextureView transform works relative to the view's own size, hence the ratios to
        // textureWidth and textureHeight.
        matrix.setScale(newWidth.toFloat() / textureWidth, newHeight.toFloat() / textureHeight)
        matrix.postTranslate(xOffset.toFloat(), yOffset.toFloat())

        textureView.setTransform(matrix)

    }

    /**
     * Ends the whole sequence after the last splash has faded. It removes the overlay, starts the
     * game, and stops and releases the audio player if one is still set.
     */
    private fun finishSplashView(splashImpl: SplashImpl, layoutView: View) {

        splashImpl.currentIndex++

        splashImpl.container?.removeView(layoutView)

        (splashImpl.activity.window.decorView as ViewGroup).removeView(splashImpl.container)

        splashImpl.container = null

        splashImpl.gameStartCallback?.call()

        mediaPlayer?.stop()

        mediaPlayer?.release()
    }

    /**
     * Keeps the view fully visible for duration seconds through the start delay, then fades alpha
     * to 0 over fadeout_time seconds; for example, duration 3 and fadeout_time 0.5 give a 3000 ms
     * delay and a 500 ms fade. The callback runs from onAnimationEnd.
     */
    private fun fadeOutView(
        element: SplashElement,
        layoutView: View,
        action: Action0
    ) {

        val fadeView = ObjectAnimator.ofFloat(layoutView, "alpha", 1f, 0f)

        fadeView.duration = (element.fadeout_time * 1000).toLong()

        fadeView.addListener(FadeOutListener(action))

        fadeView.setStartDelay((element.duration * 1000).toLong())

        fadeView.start()
    }

    /**
     * Removes only this splash's view, so the black container stays behind it while the next view
     * fades in.
     */
    private fun advanceAfterFade(splashImpl: SplashImpl, layoutView: View) {

        splashImpl.currentIndex++

        splashImpl.container?.removeView(layoutView)

        splashImpl.showNext()
    }

    /**
     * Runs the element's completion step once the fade-in ends. A null action, as used for GIFs,
     * leaves completion to another listener.
     */
    private class FadeInListener(
        val action: Action2<View, SplashElement>?,
        val layoutView: View,
        val element: SplashElement
    ) : SimpleAnimatorListener() {

        override fun onAnimationEnd(animation: Animator) {
            action?.call(layoutView, element)
        }
    }

    // region show video view

    private class VideoSurfaceListener(
        val mediaPlayer: MediaPlayer,
        private val action: Action2<View, SplashElement>,
        private val textureView: TextureView,
        private val element: SplashElement,
        private val owner: SplashImpl
    ) : TextureView.SurfaceTextureListener {

        /**
         * Sets up and starts playback only once the TextureView has a surface, with the video
         * muted. Any exception skips the video by calling action at once, so the sequence still
         * moves on.
         */
        override fun onSurfaceTextureAvailable(
            surface: SurfaceTexture,
            width: Int,
            height: Int
        ) {

            AKLogger.debug("SplashImpl onSurfaceTextureAvailable width = $width, height = $height, surface = $surface")

            try {

                mediaPlayer.setDataSource(
                    owner.activity.applicationContext,
                    SplashResourceUtils.getDisplayUri(element, owner.activity)
                )

                mediaPlayer.setSurface(Surface(surface))
                mediaPlayer.setVolume(0f, 0f)
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                // prepare is synchronous, so the video size that adjustTextureTransform reads is
                // known before start.
                mediaPlayer.prepare()
                mediaPlayer.setOnPreparedListener { onPrepared(it) }
                // Completion hands the view to the fade-out step chosen by showNext.
                mediaPlayer.setOnCompletionListener({ onCompletion(action, textureView, element, it) })

                // Runs before start, so the first frame is already scaled.
                owner.adjustTextureTransform(textureView, mediaPlayer)

                mediaPlayer.start()

            } catch (ex: Exception) {
                ex.printStackTrace()

                action.call(textureView, element)
            }

        }

        companion object {

            private fun onPrepared(mediaPlayer: MediaPlayer) {

                AKLogger.debug("SplashImpl onPrepared mediaplayer = $mediaPlayer")

            }

            /**
             * Passes the TextureView and element to the Action2 from showNext, which starts the
             * fade-out.
             */
            private fun onCompletion(
                action: Action2<View, SplashElement>,
                textureView: TextureView,
                element: SplashElement,
                mediaPlayer: MediaPlayer
            ) {
                AKLogger.debug("SplashImpl onCompletion mediaplayer = $mediaPlayer")

                action.call(textureView, element)
            }
        }

        override fun onSurfaceTextureSizeChanged(
            surface: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            AKLogger.debug("SplashImpl onSurfaceTextureSizeChanged width = $width, height = $height, surface = $surface")
        }

        /**
         * Returning true lets the TextureView release the SurfaceTexture itself.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            AKLogger.debug("SplashImpl onSurfaceTextureDestroyed surface = $surface")
            mediaPlayer.release()
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }
    }

    // endregion

    private class GifLoadListener(
        private val action: Action2<View, SplashElement>,
        private val imageView: ImageView,
        private val element: SplashElement
    ) : RequestListener<GifDrawable?> {
        /**
         * Limits the GIF to a single loop so that its animation end can finish this splash.
         * Returning false lets Glide still set the drawable on the target.
         */
        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: com.bumptech.glide.request.target.Target<GifDrawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {

            resource?.setLoopCount(1)

            resource?.registerAnimationCallback(
                GifAnimationCallback(
                    action,
                    imageView,
                    element
                )
            )

            return false
        }

        /**
         * A failed load ends the splash at once. Returning false leaves Glide's usual failure
         * handling in place.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable?>?,
            isFirstResource: Boolean
        ): Boolean {

            action.call(imageView, element)

            return false
        }

        /**
         * Called when the single GIF loop finishes, which starts the fade-out for this splash.
         */
        private class GifAnimationCallback(
            private val action: Action2<View, SplashElement>,
            private val imageView: ImageView,
            private val element: SplashElement
        ) : Animatable2Compat.AnimationCallback() {

            override fun onAnimationEnd(drawable: Drawable) {
                action.call(imageView, element)
            }
        }
    }

    /**
     * Advances to the next clip. A null resource_name there stops the chain, because no player
     * then completes. After the last clip, the player is released and cleared.
     */
    private fun onAudioCompleted(splashImpl: SplashImpl, mediaPlayer: MediaPlayer) {

        audioIndex++

        if (audioIndex < audioElements!!.size) {

            val theAudioElement = audioElements!![audioIndex]

            val resource_name = theAudioElement.resource_name

            resource_name?.apply {

                playAudio(resource_name)
            }

        } else {

            this.mediaPlayer?.release()

            this.mediaPlayer = null
        }

    }

    /**
     * Adds the view and fades it in with no completion step. The sequence advances from
     * GifLoadListener, either when the single loop finishes or when loading fails.
     */
    private fun showGifSplash(
        imageView: ImageView,
        element: SplashElement,
        splashImpl: SplashImpl,
        action: Action2<View, SplashElement>
    ) {

        Glide.with(imageView).asGif().load(
            if (SplashResourceUtils.isRemoteResource(element)) SplashResourceUtils.getCachedUri(element) else SplashResourceUtils.getResourceId(
                element,
                splashImpl.activity
            )
        ).apply(
            RequestOptions.diskCacheStrategyOf(
                DiskCacheStrategy.NONE
            )
        ).listener(
            GifLoadListener(action, imageView, element)
        ).into(
            imageView
        )

        splashImpl.container?.addView(imageView)

        splashImpl.fadeInView(element, imageView, null)
    }

    /**
     * Unlike images, videos are added without a fade-in. Playback begins once the surface is
     * available, and completion comes from VideoSurfaceListener.
     */
    private fun addVideoView(
        textureView: TextureView,
        splashImpl: SplashImpl,
        mediaPlayer: MediaPlayer,
        element: SplashElement,
        action: Action2<View, SplashElement>
    ) {
        textureView.surfaceTextureListener =
            VideoSurfaceListener(
                mediaPlayer,
                action,
                textureView,
                element,
                splashImpl
            )

        splashImpl.container?.addView(textureView)

        AKLogger.debug("SplashImpl getVideoSplashAction addView.")
    }

    /**
     * Fades alpha from 0 to 1 over fadein_time seconds (for example, 1.5 gives 1500 ms), then
     * hands the view to action through FadeInListener.
     */
    private fun fadeInView(
        element: SplashElement,
        layoutView: View,
        action: Action2<View, SplashElement>?
    ) {
        val fadeView =
            ObjectAnimator.ofFloat(layoutView, "alpha", 0f, 1f)
        fadeView.duration = (element.fadein_time * 1000).toLong()

        fadeView.addListener(FadeInListener(action, layoutView, element))
        fadeView.start()
    }

    /**
     * The image was already requested from Glide in createImageSplash, so it may still be loading
     * while the fade-in runs.
     */
    private fun addImageSplash(
        splashImpl: SplashImpl,
        imageView: ImageView,
        element: SplashElement,
        action: Action2<View, SplashElement>
    ) {
        splashImpl.container?.addView(imageView)
        splashImpl.fadeInView(element, imageView, action)
    }

    /**
     * Tears down without waiting for fades. It clears each child's view animation, hides and
     * empties the container, and detaches it. It then calls gameStartCallback and clears it, so a
     * second dismissal does not start the game again.
     */
    private fun dismissSplash(splashImpl: SplashImpl) {
        val decorView = splashImpl.activity.window.decorView as ViewGroup
        val splashContainer = splashImpl.container
        if (splashContainer != null) {
            val count = splashContainer.childCount
            for (index in 0 until count) {
                splashContainer.getChildAt(index).clearAnimation()
            }
            splashContainer.visibility = View.GONE
            splashContainer.removeAllViews()
            decorView.removeView(splashContainer)
        }
        splashImpl.container = null
        splashImpl.mediaPlayer?.release()
        splashImpl.mediaPlayer = null
        splashImpl.gameStartCallback?.call()
        splashImpl.gameStartCallback = null
    }

    /**
     * No-op base, so subclasses override only the callbacks they need.
     */
    private abstract class SimpleAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
        }
        override fun onAnimationEnd(animation: Animator) {
        }
        override fun onAnimationRepeat(animation: Animator) {
        }
        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * Runs the given step after a fade-out, either advancing to the next splash or finishing the
     * sequence.
     */
    private class FadeOutListener(
        private val callback: Action0
    ) : SimpleAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            callback.call()
        }
    }
}

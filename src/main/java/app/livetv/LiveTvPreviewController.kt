/*
 * Plays a live stream inline inside a supplied FrameLayout, through either ExoPlayer or LibVLC,
 * and switches the overlay views between placeholder, loading, playing and error panes. A caller
 * first shows the loading pane and then calls playWithExo or playWithVlc. Each of these records
 * the URL and engine, so retry can replay the same stream with the same engine. Engine callbacks
 * set playbackReady on the first ready or playing event, and engine errors go to showError. stop
 * detaches the current engine at once and releases it later on the application's main scope, while
 * TimeoutWatcher, running on the main-looper handler, turns a stream that never becomes ready into
 * an error with a retry button.
 */
package app.livetv

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import app.session.AudioFocusManager
import app.session.SettingsPreferences
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import kotlinx.coroutines.launch
import logging.AppLogger
import kotlinx.coroutines.NonCancellable
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Inline Live TV channel preview: plays a stream in place with ExoPlayer or
 * VLC and switches between placeholder, loading, playing and error states.
 */
class LiveTvPreviewController(
    context: Context,
    layout: FrameLayout,
    val settings: SettingsPreferences,
    @JvmField
    val onStateChanged: () -> Unit,
) {
    /**
     * The engine currently driving the surface, or null. stop clears it before tearing the engine
     * down, and TimeoutWatcher.run does nothing while it is null.
     */
    @JvmField
    var player: PlayerHandle? = null
    @JvmField
    var currentUrl: String? = null
    /**
     * Set by showLoading and cleared by showError and showPlaceholder. currentChannelId reads and
     * writes this same field.
     */
    @JvmField
    var channelId: String? = null
    /**
     * Becomes true only once per stream, on ExoPlayer's first STATE_READY or VLC's first Playing
     * event. stop, showError and showPlaceholder set it back to false. It gates both the
     * double-tap callback and the timeout.
     */
    var playbackReady: Boolean = false

    /**
     * stop casts this to ShowBoxApplication to reach mainScope. With any other application class,
     * the cast throws inside stop's try, and only the "stop failed" log runs in place of the
     * release.
     */
    val appContext: Context = context.applicationContext
    /**
     * VLC event callbacks post through this handler, so their view changes run on the main thread.
     * The timeout is also scheduled here.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Each of these ids must exist in the layout. A missing one makes findViewById return null,
     * and the non-null property then throws during construction.
     */
    @JvmField
    val aspectLayout: AspectRatioFrameLayout = layout.findViewById(R.id.preview_aspect)
    val surfaceView: SurfaceView = layout.findViewById(R.id.preview_surface)
    val placeholderView: View = layout.findViewById(R.id.preview_placeholder)
    @JvmField
    val loadingBar: ProgressBar = layout.findViewById(R.id.preview_loading)
    val errorView: View = layout.findViewById(R.id.preview_error)
    val errorText: TextView = layout.findViewById(R.id.preview_error_text)
    val channelLabel: TextView = layout.findViewById(R.id.preview_channel_label)
    @JvmField
    val fullscreenGlyph: ImageView = layout.findViewById(R.id.preview_fullscreen_glyph)
    /** Shown with the error when the stream did not start in time; plays the last stream again. */
    val retryButton: View = layout.findViewById(R.id.preview_retry)

    /** The overlay views under the names the URL-event collector uses. */
    val channelNameView: TextView get() = channelLabel
    val loadingIndicator: ProgressBar get() = loadingBar
    val thumbnailView: View get() = placeholderView
    val playerContainer: AspectRatioFrameLayout get() = aspectLayout

    /** The channel whose stream was last handed to an engine, that stream, and its engine. */
    var loadedChannelId: String? = null
    var loadedUrl: String? = null
    var loadedWithExo: Boolean = true
    /**
     * Plain pass-throughs: currentChannelId is channelId and isPrepared is playbackReady, so the
     * two names always agree.
     */
    var currentChannelId: String?
        get() = channelId
        set(value) { channelId = value }
    var isPrepared: Boolean
        get() = playbackReady
        set(value) { playbackReady = value }

    /** Started with each stream; shows the error and the retry button if it is not ready in time. */
    val timeoutWatcher = TimeoutWatcher()
    /**
     * Both callbacks given to the focus manager call stop(false), which stops playback but keeps
     * audio focus. Only reset(true) reaches abandonFocus.
     */
    val overlayController = AudioFocusManager(
        appContext,
        { stop(false) },
        { stop(false) },
    )
    @JvmField
    val gestureDetector = GestureDetector(appContext, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (playbackReady) onStateChanged()
            return true
        }
    })

    init {
        // The listener returns the detector's result, so the layout consumes touch sequences that
        // start with a down event.
        layout.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        fullscreenGlyph.setOnClickListener { onStateChanged() }
        retryButton.setOnClickListener { retry() }
    }

    /**
     * The runnable itself is the handler token. start removes any pending run before posting, so a
     * second start restarts the 15 000 ms window instead of queuing two checks. run leaves a
     * stopped or already playing preview alone. Otherwise it stops the engine without abandoning
     * focus and then shows the error pane and retry button.
     */
    inner class TimeoutWatcher : Runnable {
        fun start() {
            mainHandler.removeCallbacks(this)
            mainHandler.postDelayed(this, PREVIEW_TIMEOUT_MS)
        }

        fun cancel() = mainHandler.removeCallbacks(this)

        override fun run() {
            if (player == null || playbackReady) return
            AppLogger.instance.warning("LiveTvPreviewController: preview not ready after ${PREVIEW_TIMEOUT_MS} ms")
            stop(false)
            showError("Stream unavailable")
            retryButton.setVisibility(View.VISIBLE)
        }
    }

    /** Stops playback ([reset] also abandons audio focus) and hides the retry button. */
    fun reset(reset: Boolean) {
        stop(reset)
        retryButton.setVisibility(View.GONE)
    }

    /** Back to the idle pane: placeholder shown, nothing else. */
    fun resetOverlay() {
        retryButton.setVisibility(View.GONE)
        showPlaceholder()
    }

    /**
     * startLoading and startPreview only switch to the loading pane; neither starts an engine.
     */
    fun startLoading(channelId: String, channelName: String) = showLoading(channelId, channelName)

    fun startPreview(channelId: String, channelName: String) = showLoading(channelId, channelName)

    /** Plays the last loaded stream again with the same engine. */
    fun retry() {
        val url = loadedUrl ?: return
        val id = loadedChannelId ?: return
        reset(false)
        showLoading(id, channelLabel.text.toString())
        aspectLayout.setVisibility(View.VISIBLE)
        try {
            if (loadedWithExo) playWithExo(url) else playWithVlc(url)
            timeoutWatcher.start()
        } catch (e: Throwable) {
            AppLogger.instance.error(e, "LiveTvPreviewController: retry failed")
            showError("Could not start preview")
        }
    }

    /**
     * Clears the channel, URL and ready flag and hides every other pane, but leaves the engine
     * running and the retry button unchanged. After an ExoPlayer error, a running TimeoutWatcher
     * therefore still finds player set and playbackReady false, and so it stops the engine and
     * reveals the retry button.
     */
    fun showError(message: String) {
        channelId = null
        currentUrl = null
        playbackReady = false
        aspectLayout.setVisibility(View.GONE)
        placeholderView.setVisibility(View.GONE)
        loadingBar.setVisibility(View.GONE)
        fullscreenGlyph.setVisibility(View.GONE)
        errorText.text = message
        errorView.setVisibility(View.VISIBLE)
    }

    /**
     * Unlike showError, this also hides the channel label. It does not stop the engine.
     */
    fun showPlaceholder() {
        channelId = null
        currentUrl = null
        playbackReady = false
        aspectLayout.setVisibility(View.GONE)
        loadingBar.setVisibility(View.GONE)
        errorView.setVisibility(View.GONE)
        channelLabel.setVisibility(View.GONE)
        fullscreenGlyph.setVisibility(View.GONE)
        placeholderView.setVisibility(View.VISIBLE)
    }

    /**
     * Sets only channelId; playbackReady is left as it is. The video container stays hidden here.
     */
    fun showLoading(channelId: String, channelName: String) {
        this.channelId = channelId
        aspectLayout.setVisibility(View.GONE)
        placeholderView.setVisibility(View.GONE)
        errorView.setVisibility(View.GONE)
        loadingBar.setVisibility(View.VISIBLE)
        channelLabel.setText(channelName)
        channelLabel.setVisibility(View.VISIBLE)
        fullscreenGlyph.setVisibility(View.GONE)
    }

    /**
     * bufferMs is never below 1000, and both start thresholds are capped at bufferMs, which keeps
     * them at or below minBufferMs as DefaultLoadControl requires. With a vodBufferMs of 500: min
     * 1000, max 2000, start 1000, rebuffer 1000. With 8000: min 8000, max 16000, start 2500,
     * rebuffer 5000.
     */
    fun playWithExo(url: String) {
        loadedUrl = url
        loadedWithExo = true
        val bufferMs = maxOf(settings.vodBufferMs, 1000)
        val control = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                bufferMs,
                // Doubled max buffer, capped to avoid Int overflow.
                if (bufferMs > Int.MAX_VALUE / 2) Int.MAX_VALUE else bufferMs * 2,
                minOf(2500, bufferMs),
                minOf(5000, bufferMs),
            )
            .build()
        val factory = DefaultRenderersFactory(appContext)
        val exo = ExoPlayer.Builder(appContext)
            .setRenderersFactory(factory)
            .setLoadControl(control)
            .build()
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // The !playbackReady check makes only the first READY hide the loading bar and
                // show the fullscreen glyph. Later READY states after buffering are ignored.
                if (playbackState == Player.STATE_READY && !playbackReady) {
                    playbackReady = true
                    loadingBar.setVisibility(View.GONE)
                    fullscreenGlyph.setVisibility(View.VISIBLE)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                AppLogger.instance.error(error, "LiveTvPreviewController: Exo player error")
                showError("Stream unavailable")
            }

            override fun onVideoSizeChanged(size: VideoSize) {
                if (size.width > 0 && size.height > 0) {
                    // The ratio accounts for non-square pixels. For example, 1920x1080 at pixel
                    // ratio 1.0 gives about 1.78, and 1440x1080 at 4/3 also gives about 1.78.
                    val ratio = size.width.toFloat() / size.height * size.pixelWidthHeightRatio
                    aspectLayout.setAspectRatio(ratio)
                }
            }
        }
        // The handle keeps this exact listener instance so stop can remove it. player is assigned
        // before prepare, so stop and the timeout can see the engine from the start.
        player = PlayerHandle.ExoPlayerHandle(exo, listener)
        exo.addListener(listener)
        exo.setVideoSurfaceView(surfaceView)
        exo.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        exo.prepare()
        exo.playWhenReady = true
    }

    /**
     * Caching comes straight from vodBufferMs, without the 1000 ms floor used for ExoPlayer.
     * "--codec=avcodec,all" is added only when videoDecoder equals "software".
     */
    fun playWithVlc(url: String) {
        loadedUrl = url
        loadedWithExo = false
        val cachingMs = settings.vodBufferMs
        val vlcArgs = buildList {
            add("--rtsp-tcp")
            add("--network-caching=$cachingMs")
            add("--live-caching=$cachingMs")
            add("--clock-jitter=0")
            add("-v")
            if (settings.videoDecoder == "software") add("--codec=avcodec,all")
        }
        val libVlc = LibVLC(appContext, vlcArgs)
        val vlcPlayer = MediaPlayer(libVlc)
        val media = Media(libVlc, Uri.parse(url))
        player = PlayerHandle.VlcPlayerHandle(libVlc, vlcPlayer, media)
        // The video output is attached to the same surface before playback starts; stop detaches
        // it before the release step.
        val vlcVout = vlcPlayer.vlcVout
        vlcVout.setVideoView(surfaceView)
        vlcVout.attachViews()
        vlcPlayer.setEventListener(object : MediaPlayer.EventListener {
            override fun onEvent(event: MediaPlayer.Event) {
                // Only Playing and EncounteredError are handled, and every other event type is
                // ignored. Both are posted to the main handler, and Playing, like the ExoPlayer
                // path, acts only the first time.
                when (event.type) {
                    MediaPlayer.Event.Playing -> {
                        mainHandler.post {
                            if (!playbackReady) {
                                playbackReady = true
                                loadingBar.setVisibility(View.GONE)
                                fullscreenGlyph.setVisibility(View.VISIBLE)
                            }
                        }
                    }
                    MediaPlayer.Event.EncounteredError -> {
                        mainHandler.post { showError("Stream unavailable") }
                    }
                }
            }
        })
        media.addOption(":network-caching=$cachingMs")
        media.addOption(":sub-track=-1")
        vlcPlayer.media = media
        vlcPlayer.play()
    }

    /**
     * player and playbackReady are cleared and the timer cancelled first, so late callbacks and
     * the watcher see no engine even if teardown throws. Listeners are detached before stopping,
     * so the stop itself does not reach the overlay. Release then runs NonCancellable on the
     * application scope, for VLC in the order player, media, library, and failures are only
     * logged. With no engine this just cancels the timer and optionally abandons focus. No views
     * are changed here.
     */
    fun stop(reset: Boolean) {
        val handle = player
        player = null
        playbackReady = false
        timeoutWatcher.cancel()
        val ctx = appContext
        if (handle is PlayerHandle.ExoPlayerHandle) {
            try {
                handle.player.removeListener(handle.listener)
                handle.player.stop()
                handle.player.clearMediaItems()
                // Release runs asynchronously on the application scope.
                (ctx as ShowBoxApplication).mainScope.launch(NonCancellable) {
                    try { handle.player.release() } catch (e: Throwable) {
                        AppLogger.instance.error(e, "LiveTvPreviewController: Exo release failed")
                    }
                }
            } catch (e: Throwable) {
                AppLogger.instance.error(e, "LiveTvPreviewController: Exo stop failed")
            }
        } else if (handle is PlayerHandle.VlcPlayerHandle) {
            try {
                handle.mediaPlayer.setEventListener(null)
                handle.mediaPlayer.stop()
                handle.mediaPlayer.vlcVout.detachViews()
                (ctx as ShowBoxApplication).mainScope.launch(NonCancellable) {
                    try {
                        handle.mediaPlayer.release()
                        handle.media.release()
                        handle.libVlc.release()
                    } catch (e: Throwable) {
                        AppLogger.instance.error(e, "LiveTvPreviewController: VLC release failed")
                    }
                }
            } catch (e: Throwable) {
                AppLogger.instance.error(e, "LiveTvPreviewController: VLC stop failed")
            }
        }
        if (reset) overlayController.abandonFocus()
    }

    companion object {
        /**
         * The timeout window is 15 000 ms after TimeoutWatcher.start.
         */
        const val PREVIEW_TIMEOUT_MS = 15_000L
    }

    /**
     * stop chooses its teardown path by checking which of these two subclasses the handle is.
     */
    abstract class PlayerHandle {
        class ExoPlayerHandle(@JvmField val player: ExoPlayer, @JvmField val listener: Player.Listener) : PlayerHandle()
        class VlcPlayerHandle(
            @JvmField
            val libVlc: org.videolan.libvlc.LibVLC,
            @JvmField
            val mediaPlayer: org.videolan.libvlc.MediaPlayer,
            @JvmField
            val media: org.videolan.libvlc.Media,
        ) : PlayerHandle()
    }
}

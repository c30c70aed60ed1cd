package com.elrenix.mobile.ui.radio

import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.activation.ActionRunnable
import app.beldatix.DeferredPlaybackTask
import app.runner.UiTaskRunner
import app.session.AudioFocusManager
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logging.AppLogger
import playback.PlaybackControl
import playback.PlaybackSession
import playback.PlaybackStatus

/**
 * Plays a radio station's stream with [MediaPlayer]: audio focus (PlayingStateSync,
 * PendingResumeAction), pause on noisy output (NoisyAudioReceiver), a few delayed retries when the
 * stream fails, and the snapshot the media notification shows. Registered in the app's
 * [PlaybackSession] while it plays.
 */
class RadioController(context: Context, private val listener: Listener) : PlaybackControl {

    /** States of the player, in the order the Java state updaters read by ordinal. */
    enum class PlaybackState {
        IDLE,
        BUFFERING,
        PLAYING,
        STOPPED,
        RECONNECTING,
        PAUSED,
        ERROR,
    }

    /** The view model's side of the controller. */
    interface Listener {
        fun onStateChanged(state: PlaybackState)

        /** The media session asked for the next (+1) or previous (-1) station. */
        fun onSkip(step: Int)
    }

    private val appContext: Context = context.applicationContext

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    private val session: PlaybackSession = (appContext as ShowBoxApplication).playbackSession

    @JvmField
    var mediaPlayer: MediaPlayer? = null

    @JvmField
    var currentStation: RadioStation? = null

    /** Bumped for each stream start; callbacks and retries of an older token are dropped. */
    @JvmField
    var currentToken: Int = 0

    @JvmField
    var playbackRetries: Int = 0

    @JvmField
    var playerState: PlaybackState = PlaybackState.IDLE

    /** Set when a focus loss paused playback, so a focus gain resumes it. */
    @JvmField
    var resumePending: Boolean = false

    /** Set while the user has paused or stopped, so a focus gain does not resume. */
    @JvmField
    var resumeBlocked: Boolean = false

    /** Whether the notification offers previous/next (more than one station). */
    @JvmField
    var canSkip: Boolean = false

    private val _state = MutableStateFlow<playback.PlaybackState?>(null)

    private val audioFocus = AudioFocusManager(appContext, PlayingStateSync(this), PendingResumeAction(this))

    private val noisyReceiver = NoisyAudioReceiver(this)
    private var noisyReceiverRegistered = false

    /** Starts [station] from the beginning of its stream. */
    fun play(station: RadioStation) {
        currentStation = station
        resumePending = false
        resumeBlocked = false
        playbackRetries = 0
        session.register(this)
        if (!audioFocus.requestFocus()) {
            AppLogger.w("RadioPlaybackController: audio focus denied on play")
        }
        registerNoisyReceiver()
        startStream(++currentToken, station.streamUrl)
    }

    /** Opens [url] in a new player, for the start whose token is [token]. */
    fun startStream(token: Int, url: String) {
        releasePlayer()
        if (url.isBlank()) {
            AppLogger.e("RadioPlaybackController: no stream URL for ${currentStation?.name}")
            setState(PlaybackState.ERROR)
            return
        }
        val player = MediaPlayer()
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        mediaPlayer = player
        if (playerState != PlaybackState.RECONNECTING) setState(PlaybackState.BUFFERING)
        try {
            player.setOnPreparedListener { mp ->
                if (token != currentToken || mp !== mediaPlayer) return@setOnPreparedListener
                mp.start()
                handler.post(ActionRunnable(token, this))
            }
            player.setOnInfoListener { mp, what, _ ->
                if (token == currentToken && mp === mediaPlayer) {
                    when (what) {
                        MediaPlayer.MEDIA_INFO_BUFFERING_START -> setState(PlaybackState.BUFFERING)
                        MediaPlayer.MEDIA_INFO_BUFFERING_END -> setState(PlaybackState.PLAYING)
                    }
                }
                false
            }
            player.setOnErrorListener { _, what, extra ->
                AppLogger.e("RadioPlaybackController: MediaPlayer error what=$what extra=$extra")
                if (token == currentToken) retryOrFail(url)
                true
            }
            // A live stream that ends has dropped; it is retried like an error.
            player.setOnCompletionListener { if (token == currentToken) retryOrFail(url) }
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            AppLogger.e(e, "RadioPlaybackController: setDataSource/prepare failed")
            retryOrFail(url)
        }
    }

    private fun retryOrFail(url: String) {
        releasePlayer()
        if (playbackRetries < MAX_RETRIES) {
            playbackRetries++
            setState(PlaybackState.RECONNECTING)
            handler.postDelayed(DeferredPlaybackTask(currentToken, this, url), RETRY_DELAY_MS * playbackRetries)
        } else {
            setState(PlaybackState.ERROR)
        }
    }

    fun setState(state: PlaybackState) {
        if (playerState == state) return
        playerState = state
        publishState()
        listener.onStateChanged(state)
    }

    fun isPlaying(): Boolean = playerState == PlaybackState.PLAYING ||
        playerState == PlaybackState.BUFFERING || playerState == PlaybackState.RECONNECTING

    override fun pause() {
        val mp = mediaPlayer
        if (playerState == PlaybackState.PLAYING && mp != null) {
            try {
                mp.pause()
            } catch (e: IllegalStateException) {
                AppLogger.w(e, "RadioPlaybackController: pause on bad state")
            }
            setState(PlaybackState.PAUSED)
        } else if (isPlaying()) {
            // Still connecting: there is nothing to hold, so the connection is dropped.
            currentToken++
            handler.removeCallbacksAndMessages(null)
            releasePlayer()
            setState(PlaybackState.PAUSED)
        }
    }

    override fun resume() {
        val station = currentStation ?: return
        val mp = mediaPlayer
        resumeBlocked = false
        if (playerState == PlaybackState.PAUSED && mp != null) {
            session.register(this)
            audioFocus.requestFocus()
            registerNoisyReceiver()
            try {
                mp.start()
                setState(PlaybackState.PLAYING)
                return
            } catch (e: IllegalStateException) {
                AppLogger.w(e, "RadioPlaybackController: resume on bad state")
            }
        }
        if (!isPlaying()) play(station)
    }

    override fun seekTo(positionMs: Long) {
        // A live stream has no position to seek to.
    }

    override fun next() {
        listener.onSkip(1)
    }

    override fun close() {
        listener.onSkip(-1)
    }

    override fun getState(): StateFlow<playback.PlaybackState?> = _state

    override fun releaseSession() {
        if (session.current === this) return
        handler.post(UiTaskRunner(13, this))
    }

    /** Stops the stream; the station stays current so play can start it again. */
    override fun stopPlayback() {
        currentToken++
        handler.removeCallbacksAndMessages(null)
        releasePlayer()
        unregisterNoisyReceiver()
        audioFocus.abandonFocus()
        resumePending = false
        resumeBlocked = true
        setState(PlaybackState.STOPPED)
    }

    /** Ends playback for good, when another player took over the session. */
    fun release() {
        stopPlayback()
        _state.value = null
    }

    private fun releasePlayer() {
        val mp = mediaPlayer ?: return
        mediaPlayer = null
        try {
            mp.reset()
            mp.release()
        } catch (e: Exception) {
            AppLogger.w(e, "RadioPlaybackController: release failed")
        }
    }

    private fun registerNoisyReceiver() {
        if (noisyReceiverRegistered) return
        try {
            ContextCompat.registerReceiver(
                appContext,
                noisyReceiver,
                IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
            noisyReceiverRegistered = true
        } catch (e: Exception) {
            AppLogger.w(e, "RadioPlaybackController: register noisy receiver failed")
        }
    }

    private fun unregisterNoisyReceiver() {
        if (!noisyReceiverRegistered) return
        noisyReceiverRegistered = false
        try {
            appContext.unregisterReceiver(noisyReceiver)
        } catch (e: IllegalArgumentException) {
            // Not registered any more.
        }
    }

    /** Mirrors the state into the snapshot; idle publishes none. */
    fun publishState() {
        val station = currentStation
        val status = when (playerState) {
            PlaybackState.PLAYING -> PlaybackStatus.PLAYING
            PlaybackState.BUFFERING, PlaybackState.RECONNECTING -> PlaybackStatus.BUFFERING
            PlaybackState.PAUSED, PlaybackState.STOPPED, PlaybackState.ERROR -> PlaybackStatus.PAUSED
            PlaybackState.IDLE -> null
        }
        _state.value = if (station == null || status == null) null else playback.PlaybackState(
            station.name,
            appContext.getString(R.string.radio_ch_prefix, station.number),
            status,
            true,
            canSkip,
            canSkip,
        )
    }

    companion object {
        const val MAX_RETRIES = 3
        const val RETRY_DELAY_MS = 2_000L
    }
}

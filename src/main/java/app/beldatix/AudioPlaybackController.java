/*
 * Drives a single MediaPlayer for streamed audio and turns its lifecycle into a published
 * PlaybackState and listener callbacks. requestPlay tears down any previous player, takes audio
 * focus, registers the noisy-output receiver and prepares the new player asynchronously, attaching
 * prepared, completion and error listeners that hold a reference back to this controller. While
 * playing, ProgressPoller reposts itself on the main-thread handler to copy position and duration
 * into the fields and republish state; pause, seek and the focus callbacks read and update the
 * same fields. stop ends everything: it releases the player, drops focus and the receiver, resets
 * the fields and publishes a null state.
 */
package app.beldatix;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elrenix.mobile.ShowBoxApplication;

import androidx.core.content.ContextCompat;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import app.runner.UiTaskRunner;
import app.session.AudioFocusManager;
import logging.AppLogger;
import playback.PlaybackControl;
import playback.PlaybackSession;
import playback.PlaybackState;
import playback.PlaybackStatus;
import kotlin.text.StringsKt;

/**
 * Owns the native {@link MediaPlayer}, handles audio focus, the noisy receiver
 * and progress polling, and publishes the current {@link PlaybackState}.
 */
public final class AudioPlaybackController implements PlaybackControl {

    /** Outgoing callbacks linking player events to the UI. */
    public interface PlaybackListener {
        void onClosed();

        void onNext();

        void onProgress(int currentMs, int totalMs);

        void onReady();

        void onError(String message);

        void onPlayingChanged(boolean isPlaying);
    }

    public final Context appContext;
    /**
     * Bound to the main looper, so the poller and the task posted by releaseSession run on the
     * main thread, in posting order.
     */
    public final Handler handler;
    public final PlaybackSession sessionManager;
    public final PlaybackListener listener;

    public MediaPlayer mediaPlayer;
    /**
     * Bumped by each requestPlay and by stop; requestPlay hands its new value to the prepared
     * listener, so after either call an id captured for an earlier request no longer equals the
     * current one.
     */
    public int sessionId;
    /**
     * False from the moment a player is created until preparation completes; each MediaPlayer call
     * here that needs a prepared player checks it first.
     */
    public boolean prepared;

    public String source;
    public String title;
    public String subtitle;
    /**
     * Milliseconds; set by seek, by each poll while playing and by setStartPosition, and reset to
     * 0 by stop. It is the value handed to PlaybackState.
     */
    public int position;
    public int duration;
    public boolean seekable;
    public boolean pausable;
    public boolean ended;
    /**
     * Null means no session; updateState only republishes when this changes.
     */
    public PlaybackStatus playbackState;
    public final MutableStateFlow _state;
    public final StateFlow<PlaybackState> state;
    /**
     * Set by PauseOnFocusLoss to whether playback was running when focus went; cleared after a
     * focus-gain resume and by stop.
     */
    public boolean resumeAfterFocus;
    /**
     * Lets repeated plays register the receiver only once and lets unregistering be skipped when
     * nothing is registered.
     */
    public boolean noisyReceiverRegistered;
    public final AudioFocusManager audioFocus;

    public final NoisyReceiver noisyReceiver;

    public final ProgressPoller progressPoller;

    public AudioPlaybackController(Context context, BeldaTixViewModel.ControllerCallbacks listener) {
        this.listener = listener;
        appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        // The cast requires the application context to be the app's own application class that
        // provides getPlaybackSession; any other application object makes it throw.
        sessionManager = ((ShowBoxApplication) appContext).getPlaybackSession();
        title = "";
        subtitle = "";
        // Starts as null, the same value publishState emits when there is no status or no title,
        // so observers see no session until a titled track has a status.
        _state = StateFlowKt.MutableStateFlow(null);
        state = FlowKt.asStateFlow(_state);
        audioFocus = new AudioFocusManager(
                appContext,
                new PauseOnFocusLoss(this),
                new ResumeOnFocusGain(this)
        );
        noisyReceiver = new NoisyReceiver(this);
        progressPoller = new ProgressPoller(this);
    }

    @Override
    public final void seekTo(long timeMs) {
        // The position is narrowed to int, the type MediaPlayer.seekTo takes; publishState follows
        // because seek changes position without changing status, and updateState would skip an
        // unchanged status.
        seek((int) timeMs);
        publishState();
    }

    @Override
    public final void next() {
        listener.onNext();
    }

    @Override
    public final void resume() {
        resumePlayback();
    }

    @Override
    public final void pause() {
        pausePlayback();
    }

    @Override
    public final StateFlow<PlaybackState> getState() {
        return state;
    }

    @Override
    public final void close() {
        listener.onClosed();
    }

    @Override
    public final void releaseSession() {
        // When the session's current control is this controller nothing is posted; for any other
        // control the task is posted to the main handler.
        if (sessionManager.current == this) {
            return;
        }
        handler.post(new UiTaskRunner(10, this));
    }

    @Override
    public final void stopPlayback() {
        stop();
    }

    public final boolean isPlaying() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return false;
        }
        try {
            // prepared is checked first, so isPlaying is never asked of a player still preparing;
            // an IllegalStateException from a released or errored player also reads as not
            // playing.
            return prepared && mp.isPlaying();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    public final void pausePlayback() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return;
        }
        try {
            // Only a prepared, playing player is paused; otherwise the call does nothing and
            // listeners are not told of a change that did not happen.
            if (prepared && mp.isPlaying()) {
                mp.pause();
                // Stopping the poller freezes position at its last polled value while paused.
                handler.removeCallbacks(progressPoller);
                listener.onPlayingChanged(false);
                updateState(PlaybackStatus.PAUSED);
            }
        } catch (IllegalStateException e) {
            AppLogger.LOG.warnException(e, "AudioPlaybackController: pause on bad state");
        }
    }

    public final void resumePlayback() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return;
        }
        if (!prepared) {
            return;
        }
        // Resume is refused without focus, unlike requestPlay, which logs a denial and plays on.
        if (!audioFocus.requestFocus()) {
            AppLogger.LOG.warn("AudioPlaybackController: audio focus denied on resume");
            return;
        }
        try {
            if (!mp.isPlaying()) {
                mp.start();
                // The poller reposts itself, so any pending copy is removed before posting;
                // without this, two chains would each poll every 500 ms.
                handler.removeCallbacks(progressPoller);
                handler.post(progressPoller);
                listener.onPlayingChanged(true);
                updateState(PlaybackStatus.PLAYING);
            }
        } catch (IllegalStateException e) {
            AppLogger.LOG.warnException(e, "AudioPlaybackController: resume on bad state");
        }
    }

    public final void seek(int targetMs) {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return;
        }
        if (!prepared) {
            return;
        }
        // Negative targets start from the beginning: seek(-300) seeks to 0 and stores position 0;
        // targets past the end are passed through unchanged.
        int clamped = targetMs < 0 ? 0 : targetMs;
        try {
            mp.seekTo(clamped);
            position = clamped;
            int total = mp.getDuration();
            // getDuration can report -1 when unknown; that is reported as 0 and not stored in
            // duration, which only the poller updates.
            listener.onProgress(clamped, total < 0 ? 0 : total);
        } catch (IllegalStateException e) {
            AppLogger.LOG.warnException(e, "AudioPlaybackController: seek on bad state");
        }
    }

    public final void requestPlay(int seekTo, String newSource) {
        // The previous player is released before the session id changes, so only one MediaPlayer
        // exists at a time.
        releasePlayer();
        // Pre-increment: the new value is stored and captured, e.g. sessionId 4 becomes 5 and the
        // prepared listener gets 5.
        int myId = ++sessionId;
        sessionManager.register(this);

        if (!audioFocus.requestFocus()) {
            // Play anyway, but no focus yet
            AppLogger.LOG.warn("AudioPlaybackController: audio focus denied on play");
        }
        registerNoisyReceiverOnce();

        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
        );

        // Stored before prepareAsync so that stop or a later requestPlay can release this player
        // even while it is still preparing.
        mediaPlayer = player;
        prepared = false;
        // Buffering is published before preparation starts; the state only becomes visible when
        // title is non-blank.
        updateState(PlaybackStatus.BUFFERING);

        try {
            player.setDataSource(newSource);
            player.setOnPreparedListener(new PlaybackPreparedListener(myId, this, seekTo));
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
            player.setOnErrorListener(new PlaybackErrorListener(this));
            player.prepareAsync();
        } catch (Exception e) {
            AppLogger.LOG.error(e, "AudioPlaybackController: setDataSource/prepare failed");
            listener.onError(e.getMessage());
            // releasePlayer, not stop, so focus, the noisy receiver and the session registration
            // stay in place after a failed start.
            releasePlayer();
        }
    }

    /**
     * Ends the whole playback session.
     */
    public final void stop() {
        // Same increment as requestPlay, so the id captured by the last request no longer equals
        // the current one.
        sessionId++;
        handler.removeCallbacks(progressPoller);
        unregisterNoisyReceiver();
        audioFocus.abandonFocus();

        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                // MediaPlayer.stop is only called on a prepared, playing player; release alone
                // handles the other states.
                if (prepared) {
                    if (mp.isPlaying()) mp.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            try {
                mp.release();
            } catch (Exception e) {
                AppLogger.LOG.warnException(e, "AudioPlaybackController: stop() release failed");
            }
        }
        mediaPlayer = null;
        prepared = false;
        source = null;
        position = 0;
        duration = 0;
        ended = false;
        resumeAfterFocus = false;

        // Listeners are notified even when no player existed, so calling stop twice sends these
        // idle callbacks twice.
        listener.onPlayingChanged(false);
        listener.onProgress(0, 0);
        // A null status publishes a null state, but only if the status was not already null.
        updateState(null);
        AppLogger.LOG.debug("AudioPlaybackController: stop() — session ended");
    }

    // --- internals -----------------------------------------------------------

    public final void releasePlayer() {
        // Unlike stop, this keeps focus, the noisy receiver, sessionId and the position and
        // duration fields, so requestPlay can hand over to the next player.
        handler.removeCallbacks(progressPoller);
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                if (prepared) {
                    if (mp.isPlaying()) mp.stop();
                }
            } catch (IllegalStateException ignored) {
            } catch (Exception ignored) {
            }
            try {
                mp.release();
            } catch (Exception ignored) {
            }
        }
        mediaPlayer = null;
        prepared = false;
    }

    private void registerNoisyReceiver() {
        try {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            // From TIRAMISU on, dynamic registration takes an exported/not-exported flag, so that
            // path passes RECEIVER_NOT_EXPORTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.registerReceiver(appContext, noisyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(noisyReceiver, filter);
            }
            // Set only after registration succeeds, so a failed attempt is tried again on the next
            // requestPlay.
            noisyReceiverRegistered = true;
        } catch (Exception e) {
            AppLogger.LOG.warnException(e, "AudioPlaybackController: register noisy receiver failed");
        }
    }

    private void registerNoisyReceiverOnce() {
        if (noisyReceiverRegistered) return;
        registerNoisyReceiver();
    }

    public final void unregisterNoisyReceiver() {
        if (!noisyReceiverRegistered) return;
        try {
            appContext.unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException ignored) {
            // Receiver was not registered — ignore
        } catch (Exception e) {
            AppLogger.LOG.warnException(e, "AudioPlaybackController: unregister noisy receiver failed");
        }
        // Cleared even when unregistering threw, so the next play registers afresh.
        noisyReceiverRegistered = false;
    }

    public final void publishState() {
        PlaybackStatus ps = playbackState;
        // The state is null while there is no status or the title is blank; otherwise all fields
        // are copied in, with the fourth argument fixed to true.
        _state.setValue(
                ps == null || StringsKt.isBlank(title)
                        ? null
                        : new PlaybackState(
                                title,
                                subtitle,
                                ps,
                                true,
                                seekable,
                                pausable,
                                position,
                                duration
                        )
        );
    }

    public final void updateState(PlaybackStatus s) {
        // Reference comparison of the status; repeated calls with the same status publish nothing,
        // so position-only changes must call publishState directly.
        if (playbackState == s) return;
        playbackState = s;
        publishState();
    }

    // --- The names the audio-club view model uses -------------------------------

    /** The stream being played ({@link #source}). */
    public final String getCurrentUrl() {
        return source;
    }

    public final void setCurrentUrl(String url) {
        source = url;
    }

    public final boolean isPaused() {
        return playbackState == PlaybackStatus.PAUSED;
    }

    /** Where the next play starts, in milliseconds ({@link #position}). */
    public final int getStartPosition() {
        // Returns the field the poller writes, so during and after playback it holds the last
        // polled position, not only the value set here.
        return position;
    }

    public final void setStartPosition(int ms) {
        position = ms;
    }

    /** Set once the track's one recovery is used up ({@link #ended}); cleared for a new track. */
    public final boolean isCompleted() {
        return ended;
    }

    public final void setCompleted(boolean completed) {
        ended = completed;
    }

    /** Plays newSource from seekTo milliseconds. */
    public final void play(int seekTo, String newSource) {
        requestPlay(seekTo, newSource);
    }

    /** The one-shot recovery after an error: the same source again from the last position. */
    public final void playFrom(int seekTo, String newSource) {
        // Same path as play: requestPlay releases the current player first and restarts from
        // seekTo.
        requestPlay(seekTo, newSource);
    }

    /** Ends playback when another control took over the session. */
    public final void endSession() {
        // stop resets the whole session, including the noisy receiver and audio focus.
        stop();
    }
}

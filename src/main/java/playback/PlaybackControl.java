package playback;

import kotlinx.coroutines.flow.StateFlow;

/**
 * A player the app's media session can drive: the audio club's AudioPlaybackController and the
 * radio's RadioController. MediaPlaybackService calls the transport names (play, stop,
 * skipToNext, skipToPrevious), which map onto the controllers' own.
 */
public interface PlaybackControl {
    void seekTo(long positionMs);

    /** Moves to the next item. */
    void next();

    void resume();

    void pause();

    /** The current snapshot; null when nothing is loaded. */
    StateFlow<PlaybackState> getState();

    /** Moves to the previous item. */
    void close();

    /** Called when another control became the session's current one. */
    void releaseSession();

    void stopPlayback();

    default void play() {
        resume();
    }

    default void stop() {
        stopPlayback();
    }

    default void skipToNext() {
        next();
    }

    default void skipToPrevious() {
        close();
    }
}

/*
 * Receiver for playback events, from start, pause and stop to seeks, skips, and speed and volume
 * changes, each reported through its own method.
 */
package app.playback;

public interface PlayerEventSink {
    void onPause();

    void onSeek(int amount, boolean fromUser);

    void onSkip(int amount, boolean fromUser);

    void onSpeedChanged(float speed);

    void onStart();

    void onStop();

    void onVolumeChanged(float volume);
}

/*
 * A single-method check that reports whether a player is ready.
 */
package app.playback;

public interface PlayerStateProbe {
    boolean isReady();
}

/*
 * Playback handle that can report whether it is playing and be released.
 */
package app.beldatix;

public interface PlayerControls {
  boolean isPlaying();
  void release();
}

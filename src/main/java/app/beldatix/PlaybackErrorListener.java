/*
 * Error listener with a one-shot recovery. The first error for a known source sets the ended flag
 * and posts a replay of the same URL from the last recorded position. A later error, or one with
 * no source, reports the failure, releases the player and clears the state.
 */
package app.beldatix;

import android.media.MediaPlayer;
import timber.log.Timber;

/**
 * Retries once from the last known position after a MediaPlayer error;
 * otherwise reports the error and releases the player.
 */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
 public final AudioPlaybackController controller;
 public PlaybackErrorListener(AudioPlaybackController controller) { super(); this.controller = controller; }
 @Override public boolean onError(MediaPlayer mp, int what, int extra) {
  Timber.e("AudioPlaybackController: MediaPlayer error what=" + what + " extra=" + extra);
  String src = controller.source;
  // ended is the guard that makes recovery happen once; it is set before posting so a second error
  // goes to the failure branch.
  if (src != null && !controller.ended) {
   controller.ended = true;
   int resumeAt = controller.position;
   Timber.i("AudioPlaybackController: attempting one-shot recovery @" + resumeAt + "ms");
   controller.handler.post(new DeferredPlaybackTask(controller, src, resumeAt));
  } else {
   AudioPlaybackController.PlaybackListener cb = controller.listener;
   cb.onError("Playback error");
   controller.releasePlayer();
   cb.onPlayingChanged(false);
   controller.updateState(null);
  }
  // Returning true marks the error as handled, so MediaPlayer does not go on to call the
  // completion listener.
  return true;
 }
}

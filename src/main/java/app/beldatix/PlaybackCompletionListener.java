/*
 * Listener for a track reaching its end. It stops the controller's progress poller first, so no
 * further progress reports follow, then reports not playing, sets the PAUSED state and signals
 * readiness.
 */
package app.beldatix;

import android.media.MediaPlayer;

import playback.PlaybackStatus;

/**
 * Stops progress updates and reports a paused state when a track finishes.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
 public final AudioPlaybackController controller;
 public PlaybackCompletionListener(AudioPlaybackController controller) { super(); this.controller = controller; }
 @Override public void onCompletion(MediaPlayer mp) { controller.handler.removeCallbacks(controller.progressPoller);
  AudioPlaybackController.PlaybackListener cb = controller.listener;
  cb.onPlayingChanged(false);
  controller.updateState(PlaybackStatus.PAUSED);
  cb.onReady();
 }
}

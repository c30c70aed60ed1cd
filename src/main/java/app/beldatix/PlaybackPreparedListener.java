/*
 * Prepared listener bound to one player session. It acts only if its session number and player
 * still match the controller's current ones. It then marks the controller prepared, seeks to the
 * start position, starts playback and restarts the progress poller. Finally it records the
 * duration and reports playing, the first progress value and the PLAYING state.
 */
package app.beldatix;

import android.media.MediaPlayer;
import android.os.Handler;

import playback.PlaybackStatus;
import timber.log.Timber;

/**
 * Starts playback once the current player session is prepared, seeking to the
 * requested start position first. Stale sessions are ignored.
 */
public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
 public final int generation;
 public final AudioPlaybackController controller;
 public final int startPosition;
 public PlaybackPreparedListener(int generation, AudioPlaybackController controller, int startPosition) { super(); this.generation = generation; this.controller = controller; this.startPosition = startPosition; }
 @Override public void onPrepared(MediaPlayer mp) { AudioPlaybackController.PlaybackListener callback = controller.listener;
  // A newer session or replaced player means this callback is stale; it returns without touching
  // the controller.
  if (generation == controller.sessionId && controller.mediaPlayer == mp) {
   controller.prepared = true;
   if (startPosition > 0) {
    // A failed seek is ignored, so playback still starts, from the beginning.
    try { mp.seekTo(startPosition); } catch (IllegalStateException ignored) {}
   }
   try {
    mp.start();
    Handler handler = controller.handler;
    // Removing before posting keeps exactly one poller queued even if one was already scheduled.
    handler.removeCallbacks(controller.progressPoller);
    handler.post(controller.progressPoller);

    int dur = mp.getDuration();
    // getDuration returns a negative value when the length is unknown, such as for streams; that
    // becomes 0 here.
    controller.duration = dur < 0 ? 0 : dur;

    callback.onPlayingChanged(true);
    callback.onProgress(mp.getCurrentPosition(), controller.duration);
    controller.updateState(PlaybackStatus.PLAYING);
   } catch (IllegalStateException e) {
    Timber.e(e, "AudioPlaybackController: start failed after prepare");
    callback.onError(e.getMessage());
   }
  } }
}

package app.beldatix;

import playback.PlaybackControl;
import com.elrenix.mobile.ui.radio.RadioController;

/**
 * Replays a stream from a given position on either the audio controller or,
 * if its session is still current, the radio controller.
 */
public final class DeferredPlaybackTask implements Runnable {
 public final PlaybackControl target;
 public final String url;
 public final int position;
 /**
  * 0 comes from the audio constructor and 1 from the radio one. For radio, position holds the
  * session id, not a playback offset.
  */
 public final int kind;
 public DeferredPlaybackTask(AudioPlaybackController audioPlaybackController, String url, int i) { super(); kind = 0; this.target = audioPlaybackController; this.url = url; this.position = i; }
 @Override public void run() { PlaybackControl control = target; int i = position; String str = url; switch (kind) {
  case 0: { { ((AudioPlaybackController) control).playFrom(i, str); return; } }
  // The stream starts only if that session is still current, so a superseded request is dropped.
  default: { { RadioController radioController = (RadioController) control; if (i == radioController.currentToken) radioController.startStream(i, str); return; } } } }
 public DeferredPlaybackTask(int i, RadioController radioController, String str) { super(); kind = 1; this.position = i; this.target = radioController; this.url = str; }
}

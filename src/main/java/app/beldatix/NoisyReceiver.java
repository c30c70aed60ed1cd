/*
 * Receiver that AudioPlaybackController registers for the becoming-noisy broadcast; on that action
 * it asks the controller to pause, which does nothing unless the player is prepared and playing.
 */
package app.beldatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import logging.AppLogger;

/** Pauses playback when audio output becomes noisy (e.g. headphones unplugged). */
final class NoisyReceiver extends BroadcastReceiver {

    private final AudioPlaybackController controller;

    NoisyReceiver(AudioPlaybackController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // Objects.equals tolerates a null intent or action; the literal matches
        // AudioManager.ACTION_AUDIO_BECOMING_NOISY used in the registration filter.
        if (Objects.equals(action, "android.media.AUDIO_BECOMING_NOISY")) {
            AppLogger.LOG.debug("AudioPlaybackController: BECOMING_NOISY — pausing");
            this.controller.pausePlayback();
        }
    }
}

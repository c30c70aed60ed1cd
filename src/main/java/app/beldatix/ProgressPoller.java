/*
 * Self-reposting runnable on the controller's main handler: each run copies the player's position
 * and duration into the controller, notifies the listener, republishes state and schedules itself
 * again.
 */
package app.beldatix;

import android.media.MediaPlayer;

import logging.AppLogger;

/** Publishes playback progress every 500 ms while the player is prepared. */
final class ProgressPoller implements Runnable {

    private final AudioPlaybackController controller;

    ProgressPoller(AudioPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        MediaPlayer mp = this.controller.mediaPlayer;
        // Returning here skips the repost, so the chain ends once the player is released or not
        // yet prepared and must be posted again by resumePlayback.
        if (mp == null) return;
        if (!this.controller.prepared) return;
        try {
            // When prepared but paused, nothing is published, but the repost below still runs.
            if (mp.isPlaying()) {
                this.controller.position = mp.getCurrentPosition();
                int dur = mp.getDuration();
                // An unknown duration of -1 is stored as 0.
                this.controller.duration = dur < 0 ? 0 : dur;
                this.controller.listener.onProgress(this.controller.position, this.controller.duration);
                this.controller.publishState();
            }
        } catch (IllegalStateException e) {
            AppLogger.LOG.warnException(e, "AudioPlaybackController: poll on bad state");
        }
        // Also reached after a caught IllegalStateException, so a failed poll is retried 500 ms
        // later.
        this.controller.handler.postDelayed(this, 500L);
    }
}

/*
 * Connects a SeekBar to the ExoPlayer held by ExoPlaybackFragment: dragging updates the time
 * label, and releasing the thumb seeks. isTracking and the fragment's hideControlsTask work
 * together so the controls stay visible while a finger is on the bar, and the hide timer restarts
 * once it lifts.
 */
package app.playback;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ExoPlaybackFragment fragment;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean isTracking;

    public SeekBarListener(ExoPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int confidence, boolean isUserInteracting) {
        // Progress set from code is ignored; only changes made by the user update the label.
        if (isUserInteracting) {
            ExoPlaybackFragment fragment = this.fragment;
            Player player = fragment.player;
            if (player != null) {
                long durationMs = player.getDuration();
                if (durationMs > 0) {
                    // Progress is in thousandths of the duration
                    long targetMs = (durationMs * confidence) / 1000L;
                    TextView textView = fragment.currentTimeView;
                    if (textView != null) {
                        textView.setText(ExoPlaybackFragment.formatTime(targetMs));
                    }
                }
                // During a drag the hide timer stays cancelled. User changes made outside a drag,
                // such as from keys, restart it.
                if (!isTracking) {
                    fragment.scheduleControlsHide();
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        isTracking = true;
        ExoPlaybackFragment fragment = this.fragment;
        // Cancels any pending hide so the controls cannot vanish mid-drag.
        fragment.mainHandler.removeCallbacks(fragment.hideControlsTask);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        isTracking = false;
        if (bar != null) {
            int confidence = bar.getProgress();
            ExoPlaybackFragment fragment = this.fragment;
            Player player = fragment.player;
            if (player != null) {
                long durationMs = player.getDuration();
                if (durationMs > 0) {
                    long targetMs = (durationMs * confidence) / 1000L;
                    player.seekTo(targetMs);
                    fragment.pendingSeekMs = targetMs;
                    fragment.seekTimestampMs = System.currentTimeMillis();
                }
                // The hide timer restarts even when the duration is unknown and no seek was made.
                fragment.scheduleControlsHide();
            }
        }
    }
}

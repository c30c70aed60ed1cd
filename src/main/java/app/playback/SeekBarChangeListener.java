/*
 * Connects the LibVLC fragment's seek bar to its media player: dragging only updates the time
 * label, and the actual seek happens when the touch ends. Progress is read as a fraction of 1000
 * of the media length, and while the user drags, pending seekRunnable posts are removed from
 * seekHandler.
 */
package app.playback;

import android.widget.SeekBar;
import android.widget.TextView;

import org.videolan.libvlc.MediaPlayer;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final LibVlcPlaybackFragment fragment;

    public SeekBarChangeListener(LibVlcPlaybackFragment libVlcPlaybackFragment) {
        this.fragment = libVlcPlaybackFragment;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes not made by the user are ignored; only a drag previews a time.
        if (fromUser) {
            MediaPlayer mediaPlayer = this.fragment.mediaPlayer;
            if (mediaPlayer == null) {
                return;
            }
            long length = mediaPlayer.getLength();
            // With a length of 0 or less no time is previewed, but updateProgress still runs.
            if (length > 0) {
                // Seek bar progress runs from 0 to 1000
                long scale = 1000;
                // For example, a length of 3,600,000 ms at progress 250 gives 900,000 ms, which
                // becomes the label text.
                long positionMs = (length * progress) / scale;
                TextView timeLabel = this.fragment.timeLabel;
                if (timeLabel != null) {
                    timeLabel.setText(LibVlcPlaybackFragment.formatTime(positionMs));
                }
            }
            this.fragment.updateProgress();
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Removes any posted seekRunnable so it doesn't run while the thumb is being dragged.
        this.fragment.seekHandler.removeCallbacks(this.fragment.seekRunnable);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // A null seekBar means the end of the touch is ignored.
        if (seekBar != null) {
            int progress = seekBar.getProgress();
            MediaPlayer mediaPlayer = this.fragment.mediaPlayer;
            if (mediaPlayer == null) {
                return;
            }
            long length = mediaPlayer.getLength();
            if (length > 0) {
                long scale = 1000;
                long positionMs = (length * progress) / scale;
                // The seek target and the wall-clock time of the seek are kept on the fragment
                // alongside the actual setTime call.
                mediaPlayer.setTime(positionMs);
                this.fragment.seekTargetMs = positionMs;
                this.fragment.lastSeekMillis = System.currentTimeMillis();
            }
            this.fragment.updateProgress();
        }
    }
}

/*
 * Connects the now-playing seek bar to the fragment and its view model. During a user drag,
 * onProgressChanged previews the time under the thumb in timeCurrent. onStartTrackingTouch and
 * onStopTrackingTouch set and clear the fragment's isSeeking flag around the drag, and the stop
 * handler writes the final position to seekPosition. Progress is scaled against duration in
 * thousandths.
 */
package app.beldatix;

import android.widget.SeekBar;
import android.widget.TextView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import kotlin.jvm.internal.Intrinsics;

public final class NowPlayingSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MobileAudioNowPlayingFragment fragment;

    public NowPlayingSeekListener(MobileAudioNowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
            Integer num = (Integer) mobileAudioNowPlayingFragment.getViewModel().duration.getValue();
            // A missing duration counts as 0, and a duration of 0 or less skips the preview.
            if (num == null) {
                num = 0;
            }
            int duration = num.intValue();
            if (duration > 0) {
                TextView textView = mobileAudioNowPlayingFragment.timeCurrent;
                if (textView != null) {
                    // Progress is in thousandths of the duration.
                    textView.setText(MobileAudioNowPlayingFragment.formatTime((int) (((long) progress) * duration / 1000)));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("timeCurrent");
                    throw null;
                }
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        mobileAudioNowPlayingFragment.isSeeking = true;
        seekBar.announceForAccessibility(mobileAudioNowPlayingFragment.getString(R.string.cd_seekbar_position));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        Integer num = (Integer) mobileAudioNowPlayingFragment.getViewModel().duration.getValue();
        if (num == null) {
            num = 0;
        }
        int duration = num.intValue();
        if (duration > 0) {
            // The product is taken in long before dividing: progress 250 with duration 200000
            // gives 50000000 / 1000 = 50000.
            mobileAudioNowPlayingFragment.getViewModel().seekPosition.setValue(Integer.valueOf((int) ((((long) seekBar.getProgress()) * duration) / 1000)));
        }
        // isSeeking is cleared even when duration is 0 and no position is sent, so the flag does
        // not stay set after a drag.
        mobileAudioNowPlayingFragment.isSeeking = false;
    }
}

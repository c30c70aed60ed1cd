/*
 * Shows the sleep timer's remaining time in whole minutes on a chip in the now-playing fragment,
 * and hides the chip when no time remains.
 */
package app.beldatix;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SleepTimerLabelUpdater extends Lambda implements Function1 {
    public final MobileAudioNowPlayingFragment fragment;

    public SleepTimerLabelUpdater(MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment) {
        super(1);
        this.fragment = mobileAudioNowPlayingFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Long l = (Long) obj;
        int i = MobileAudioNowPlayingFragment.DEFAULT_ID;
        MobileAudioNowPlayingFragment mobileAudioNowPlayingFragment = this.fragment;
        mobileAudioNowPlayingFragment.getClass();
        TextView textView = mobileAudioNowPlayingFragment.sleepTimerChip;
        // A null chip is skipped without error, unlike the views in the other observers, which
        // throw when uninitialised.
        if (textView != null) {
            int i2 = View.VISIBLE;
            // A null or non-positive remaining time hides the chip; otherwise it stays visible.
            if (l == null || l.longValue() <= 0) {
                i2 = View.GONE;
            } else {
                // For example, 61000 ms gives (59999 + 61000) / 60000 = 2 minutes, while both
                // 60000 ms and 1 ms give 1.
                long jLongValue = l.longValue();
                // Remaining milliseconds rounded up to whole minutes, at least one
                int i3 = (int) ((59999 + jLongValue) / 60000);
                if (i3 < 1) {
                    i3 = 1;
                }
                // The text is set only when the chip will be visible; a hidden chip keeps its last
                // label.
                textView.setText(util.StringResources.format(mobileAudioNowPlayingFragment.requireContext(), R.string.radio_sleep_timer_chip_format, Integer.valueOf(i3)));
            }
            textView.setVisibility(i2);
        }
        return Unit.INSTANCE;
    }
}

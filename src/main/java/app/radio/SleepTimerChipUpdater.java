/*
 * Shows the sleep timer chip and its spacer while the observed remaining milliseconds are
 * positive, with the time as whole minutes, and hides both for null, zero or negative values. The
 * chip text comes from the radio_sleep_timer_chip_format string, with the minute count as its
 * argument. The chip and spacer are read from the fragment on each use and must be set, otherwise
 * Kotlin's uninitialized-property exception is thrown.
 */
package app.radio;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;

import kotlin.Unit;

import util.StringResources;
import kotlin.jvm.internal.Lambda;

/**
 * Observes sleep timer remaining changes.
 */
public final class SleepTimerChipUpdater extends Lambda implements kotlin.jvm.functions.Function1 {
    private final MobileRadioNowPlayingFragment fragment;

    public SleepTimerChipUpdater(@NonNull MobileRadioNowPlayingFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Object invoke(Object p1) {
        Long remaining = (Long) p1;
        // Adding 59999 before dividing by 60000 rounds the minutes up: 61000 ms gives 120999 /
        // 60000 = 2, 60000 ms gives 1, and 1 ms gives 1. The chip therefore shows 1 minute until
        // the very end rather than 0.
        if (remaining != null && remaining > 0) {
            // Round the remaining time up to whole minutes
            int minutes = (int) ((remaining + 59999) / 60000);
            // The floor of 1 keeps the shown count from going below one minute.
            if (minutes < 1) minutes = 1;

            TextView chip = fragment.sleepTimerChip;
            if (chip == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sleepTimerChip");
                throw null;
            }
            chip.setText(StringResources.format(fragment.requireContext(), com.elrenix.mobile.R.string.radio_sleep_timer_chip_format, Integer.valueOf(minutes)));
            TextView textView = fragment.sleepTimerChip;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sleepTimerChip");
                throw null;
            }
            textView.setVisibility(View.VISIBLE);
            
            View spacer = fragment.sleepTimerChipSpacer;
            if (spacer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sleepTimerChipSpacer");
                throw null;
            }
            spacer.setVisibility(View.VISIBLE);
        } else {
            TextView chip2 = fragment.sleepTimerChip;
            if (chip2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sleepTimerChip");
                throw null;
            }
            chip2.setVisibility(View.GONE);
            
            View spacer2 = fragment.sleepTimerChipSpacer;
            if (spacer2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sleepTimerChipSpacer");
                throw null;
            }
            spacer2.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}

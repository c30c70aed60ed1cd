/*
 * One listener class serves two buttons of the now playing fragment. Action 0 sends a back press
 * through the activity's dispatcher, and any other action value toggles playback through the
 * fragment's view model. Both paths give haptic feedback first.
 */
package app.radio;

import android.view.View;

import androidx.annotation.NonNull;

import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener for MobileRadioNowPlayingFragment; the action picks what a click does.
 */
public final class NowPlayingClickListener implements View.OnClickListener {
    private final MobileRadioNowPlayingFragment fragment;
    private final int action;

    public NowPlayingClickListener(@NonNull MobileRadioNowPlayingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: { // navigate back
                int NO_FLAGS = MobileRadioNowPlayingFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                v.performHapticFeedback(6);
                // Going through the dispatcher instead of popping directly lets enabled registered
                // back callbacks handle the press before the activity's default handling.
                fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            default: { // toggle playback
                int NO_FLAGS = MobileRadioNowPlayingFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                v.performHapticFeedback(6);
                fragment.getViewModel().togglePlayPause();
                break;
            }
        }
    }
}

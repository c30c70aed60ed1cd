/*
 * Observer callback that restyles the now-playing screen for each playback state. It swaps the
 * play/pause icon and its accessibility label, passes a label, a drawable and a third value to
 * setStatePill, and shows or hides the pill. It also starts or stops the fragment's pulse. A null
 * state leaves the screen untouched.
 */
package com.elrenix.mobile.ui.radio;

import android.view.View;
import android.widget.ImageView;

import com.elrenix.mobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NowPlayingStateUpdater extends Lambda<Unit> implements Function1<RadioController.PlaybackState, Unit> {
    public final MobileRadioNowPlayingFragment $fragment;
    
    public NowPlayingStateUpdater(MobileRadioNowPlayingFragment fragment) {
        super(1);
        this.$fragment = fragment;
    }
    
    @java.lang.Override()
    public Unit invoke(RadioController.PlaybackState state) {
        if (state != null) {
            MobileRadioNowPlayingFragment fragment = this.$fragment;
            ImageView btnPlayPause = fragment.btnPlayPause;
            View statePill = fragment.statePill;
            // Cases follow the declaration order of RadioController.PlaybackState
            switch (state.ordinal()) {
                case 0:
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                    btnPlayPause.setContentDescription("Play");
                    statePill.setVisibility(View.GONE);
                    fragment.stopPulse();
                    break;
                case 1:
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                    btnPlayPause.setContentDescription("Pause");
                    // Here 0 is passed in place of a drawable resource, unlike case 2, which
                    // passes the dot drawable.
                    fragment.setStatePill("CONNECTING", 0, -4473925);
                    statePill.setVisibility(View.VISIBLE);
                    // Compared with case 2, this pulse gets a longer first argument (3200 against
                    // 2200) and a smaller second one (0.03 against 0.06).
                    fragment.startPulse(3200L, 0.03F);
                    break;
                case 2:
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                    btnPlayPause.setContentDescription("Pause");
                    fragment.setStatePill("LIVE", R.drawable.radio_live_dot, -1);
                    statePill.setVisibility(View.VISIBLE);
                    fragment.startPulse(2200L, 0.06F);
                    break;
                case 3:
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                    btnPlayPause.setContentDescription("Play");
                    fragment.setStatePill("STOPPED", 0, -4473925);
                    statePill.setVisibility(View.VISIBLE);
                    fragment.stopPulse();
                    break;
                case 4:
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                    btnPlayPause.setContentDescription("Play");
                    // Case 4 passes a third value of its own, different from the one shared by
                    // cases 1 and 3, and shows the play icon even though its pill is visible.
                    fragment.setStatePill("RECONNECTING\u2026", 0, -1092784);
                    statePill.setVisibility(View.VISIBLE);
                    fragment.stopPulse();
                    break;
                default:
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}

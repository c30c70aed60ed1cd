/*
 * Observer callback for the radio list screen that maps each playback state to the play or pause
 * icon on the fragment's button and to the text of its status label. It follows the same icon
 * pattern as the now-playing screen's state handler but sets only text, with no pill or pulse. A
 * null state is ignored.
 */
package com.elrenix.mobile.ui.radio;

import android.widget.ImageView;
import android.widget.TextView;

import com.elrenix.mobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PlaybackStatusUpdater extends Lambda<Unit> implements Function1<RadioController.PlaybackState, Unit> {
    public final MobileRadioFragment $fragment;
    
    public PlaybackStatusUpdater(MobileRadioFragment fragment) {
        super(1);
        this.$fragment = fragment;
    }
    
    @java.lang.Override()
    public Unit invoke(RadioController.PlaybackState state) {
        if (state != null) {
            MobileRadioFragment fragment = this.$fragment;
            // Each case fetches both views itself, so every case updates this same pair of views
            // and nothing else.
            ImageView btnPlayPause;
            TextView nowPlayingStatus;
            // Cases follow the declaration order of RadioController.PlaybackState
            switch (state.ordinal()) {
                case 0:
                    btnPlayPause = fragment.btnPlayPause;
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                    nowPlayingStatus = fragment.nowPlayingStatus;
                    // Case 0 clears the status text so no wording from the previous state is left
                    // behind.
                    nowPlayingStatus.setText("");
                    break;
                case 1:
                    btnPlayPause = fragment.btnPlayPause;
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                    nowPlayingStatus = fragment.nowPlayingStatus;
                    nowPlayingStatus.setText("Connecting\u2026");
                    break;
                case 2:
                    btnPlayPause = fragment.btnPlayPause;
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                    nowPlayingStatus = fragment.nowPlayingStatus;
                    nowPlayingStatus.setText("LIVE");
                    break;
                case 3:
                    btnPlayPause = fragment.btnPlayPause;
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                    nowPlayingStatus = fragment.nowPlayingStatus;
                    nowPlayingStatus.setText("Stopped");
                    break;
                case 4:
                    btnPlayPause = fragment.btnPlayPause;
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                    nowPlayingStatus = fragment.nowPlayingStatus;
                    // Case 4's text ends in an ellipsis like case 1's, yet it is paired with the
                    // play icon.
                    nowPlayingStatus.setText("Reconnecting\u2026");
                    break;
                default:
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}

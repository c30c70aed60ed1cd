/*
 * Click listener for three controls, picked by $r8$classId. Value 0 toggles play and pause, 1
 * calls zapChannel(1) with haptic feedback, and any other value opens the subtitle track list. All
 * state lives on the ExoPlaybackFragment, and the toggle keeps its isPlaying flag in step with the
 * call it makes on the player.
 */
package app.playback;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.media3.common.Player;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.TrackType;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final ExoPlaybackFragment fragment;

    public PlayPauseClickListener(ExoPlaybackFragment exoPlaybackFragment, int classId) {
        this.$r8$classId = classId;
        this.fragment = exoPlaybackFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Player player = this.fragment.player;
                // With no player the click does nothing: the flag, the animation and the icons are
                // all left untouched.
                if (player != null) {
                    ExoPlaybackFragment exoPlaybackFragment = this.fragment;
                    // The choice follows the fragment's isPlaying flag rather than a query to the
                    // player, so the flag is flipped right after each call to make the next click
                    // choose the opposite action.
                    if (exoPlaybackFragment.isPlaying) {
                        player.pause();
                        exoPlaybackFragment.isPlaying = false;
                    } else {
                        player.play();
                        exoPlaybackFragment.isPlaying = true;
                    }
                    View view2 = exoPlaybackFragment.playPauseButton;
                    if (view2 != null) {
                        // A scale pulse plays on the button as feedback; a null button skips only
                        // the animation.
                        view2.startAnimation(AnimationUtils.loadAnimation(exoPlaybackFragment.getContext(), R.anim.scale_pulse));
                    }
                    // Icons are refreshed after the flag changes so they show the new state, which
                    // the log line also records.
                    exoPlaybackFragment.updatePlayPauseIcons();
                    AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Toggled play/pause, isPlaying=" + exoPlaybackFragment.isPlaying);
                    return;
                }
                return;
            }
            case 1: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                view.performHapticFeedback(6);
                // Counterpart of OptionsClickListener's zapChannel(-1) branch.
                this.fragment.zapChannel(1);
                return;
            }
            default: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                // Selects the subtitle category, then shows the shared options list; branch 2 of
                // AspectRatioClickListener does the same for audio.
                this.fragment.showCategory(TrackType.SUBTITLE);
                View view3 = this.fragment.trackOptionsRecycler;
                if (view3 != null) {
                    view3.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
        }
    }
}

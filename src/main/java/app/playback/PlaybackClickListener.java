/*
 * Handles clicks on LibVlcPlaybackFragment buttons, with one listener instance per button and the
 * branch picked by the action code it was built with. The branches open or close the track menu,
 * toggle play and pause on the libVLC MediaPlayer, and switch channel. Each branch works on the
 * fragment's fields directly and does nothing for a view or player that is still null.
 */
package app.playback;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.TrackType;

import logging.AppLogger;

import org.videolan.libvlc.MediaPlayer;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int action;
    public final LibVlcPlaybackFragment fragment;

    public PlaybackClickListener(LibVlcPlaybackFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        LibVlcPlaybackFragment fragment = this.fragment;
        switch (i) {
            case 0:
                // Closes the menu only when the fragment's flag says it is open, so a click while
                // it is hidden has no effect.
                if (fragment.trackMenuVisible) {
                    fragment.hideTrackMenu();
                    return;
                }
                return;
            case 1:
                // The subtitle category is chosen before the overlay becomes visible, so the menu
                // opens on that tab.
                fragment.showCategory(TrackType.SUBTITLE);
                View view2 = fragment.trackMenuOverlay;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 2:
                View view3 = fragment.trackMenuOverlay;
                if (view3 != null) {
                    view3.setVisibility(View.GONE);
                }
                // Both category tabs are deselected along with hiding the overlay, the same as
                // SeekAspectClickListener action 2.
                TextView textView = fragment.audioCategoryView;
                if (textView != null) {
                    textView.setSelected(false);
                }
                TextView textView2 = fragment.subtitleCategoryView;
                if (textView2 != null) {
                    textView2.setSelected(false);
                }
                return;
            case 3:
                MediaPlayer mediaPlayer = fragment.mediaPlayer;
                if (mediaPlayer != null) {
                    // The branch follows the fragment's isPlaying flag rather than asking the
                    // player, and flips the flag right after the call. For example, true calls
                    // pause() and sets the flag to false.
                    if (fragment.isPlaying) {
                        mediaPlayer.pause();
                        fragment.isPlaying = false;
                    } else {
                        mediaPlayer.play();
                        fragment.isPlaying = true;
                    }
                    View button = fragment.playPauseButton;
                    if (button != null) {
                        button.startAnimation(AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.scale_pulse));
                    }
                    // Runs after the flag changes so the icons show the new state.
                    fragment.updatePlayPauseIcons();
                    AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Toggled play/pause, isPlaying=" + fragment.isPlaying);
                    return;
                }
                return;
            default:
                // Haptic feedback comes first, then the channel moves by -1.
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                fragment.changeChannel(-1);
                return;
        }
    }
}

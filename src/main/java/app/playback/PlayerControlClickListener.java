/*
 * Click handler for player controls on a LibVlcPlaybackFragment, chosen by kind. Kind 0 opens
 * audio track selection and shows the track menu, and kind 1 moves audio sync by 50. Kind 2 seeks
 * back 10 seconds, and any other kind gives haptic feedback and calls changeChannel(1).
 */
package app.playback;

import android.view.View;

import com.elrenix.mobile.data.models.TrackType;

import org.videolan.libvlc.MediaPlayer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import timber.log.Timber;

public final class PlayerControlClickListener implements View.OnClickListener {
    public final int kind;
    public final LibVlcPlaybackFragment fragment;
    public PlayerControlClickListener(LibVlcPlaybackFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            fragment.showTrackSelection(TrackType.AUDIO);
            View trackMenu = fragment.trackMenu;
            if (trackMenu != null) {
                trackMenu.setVisibility(View.VISIBLE);
            }
            break;
        }
        case 1: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            fragment.adjustAudioSync(50);
            break;
        }
        case 2: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            MediaPlayer player = fragment.mediaPlayer;
            // Seeking needs a player with a positive length; otherwise the tap is ignored.
            if (player != null && player.getLength() > 0L) {
                // Repeated taps within the window step back from the last target, not the player's time
                long seekTarget = RangesKt.coerceAtLeast((fragment.pendingSeekTarget >= 0L && System.currentTimeMillis() - fragment.lastSeekAt < fragment.seekCoalesceWindowMs ? fragment.pendingSeekTarget
                        : player.getTime()) - 10 * 1000L, 0L);
                // For example, at 60 s a tap targets 50 s. A second tap within
                // seekCoalesceWindowMs targets 40 s, even if the player still reports about 50 s.
                // At 4 s the target clamps to 0.
                player.setTime(seekTarget);
                // Storing the target and its wall-clock time is what lets the next tap chain from
                // it.
                fragment.pendingSeekTarget = seekTarget;
                fragment.lastSeekAt = System.currentTimeMillis();
                fragment.showSeekIndicator(-10, true);
                if (fragment.controlsVisible) {
                    // The hide countdown restarts only while the controls are already showing; a
                    // seek does not bring hidden ones up here.
                    fragment.restartHideTimer();
                }
                Timber.i("LibVlcPlaybackFragment: Seek backward 10s to ".concat(LibVlcPlaybackFragment.formatTime(seekTarget)));
            }
            break;
        }
        default: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            view.performHapticFeedback(6);
            fragment.changeChannel(1);
            break;
        }
        }
    }
}

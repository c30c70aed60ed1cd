/*
 * Wraps one of three deferred UI actions in a Runnable, with kind choosing the action and target
 * plus value supplying its input. Kind 0 clears a surface-retry flag on a force-update helper and
 * sets its progress. Kind 1 moves a playback fragment into buffering and shows the clamped
 * percentage. Any other kind marks a radio controller as playing, but only if the token still
 * matches. The caller must pair each kind with a target of the matching class, because run casts
 * target without checking it.
 */
package app.activation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.playback.LibVlcPlaybackFragment;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.radio.RadioController;

import util.StringResources;
import kotlin.jvm.internal.Intrinsics;

public final class ActionRunnable implements Runnable {
    // 0: force update progress, 1: player buffering, 2: radio playback started
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Argument order is value then kind then target, while the second constructor fixes kind to 2
     * for the radio case.
     */
    public ActionRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ForceUpdateHelper forceUpdateHelper = (ForceUpdateHelper) this.target;
                int i = this.value;
                Intrinsics.checkNotNullParameter(forceUpdateHelper, "this$0");
                // The flag is reset before setProgress runs, so the helper sees no retry pending
                // during that call.
                forceUpdateHelper.surfaceRetryPosted = false;
                forceUpdateHelper.setProgress(i);
                return;
            case 1:
                LibVlcPlaybackFragment libVlcPlaybackFragment = (LibVlcPlaybackFragment) this.target;
                int i2 = this.value;
                boolean debugLogging = LibVlcPlaybackFragment.DEBUG_LOGGING;
                Intrinsics.checkNotNullParameter(libVlcPlaybackFragment, "this$0");
                // Buffering updates are ignored once playback is PLAYING, so a late callback
                // cannot pull the state back to buffering.
                if (libVlcPlaybackFragment.playerState != LibVlcPlaybackFragment.PlayerState.PLAYING) {
                    LibVlcPlaybackFragment.PlayerState playerState = LibVlcPlaybackFragment.PlayerState.BUFFERING;
                    libVlcPlaybackFragment.setPlayerState(playerState);
                    // State is read again after setPlayerState so the text changes only if the
                    // fragment really entered BUFFERING.
                    if (libVlcPlaybackFragment.playerState == playerState) {
                        // Example: a reported 130 is shown as 100, and -5 as 0.
                        int percent = kotlin.ranges.RangesKt.coerceIn(i2, 0, 100);
                        View view = libVlcPlaybackFragment.bufferingText;
                        Context context;
                        if (view != null) {
                            context = view.getContext();
                        } else {
                            context = null;
                        }
                        // With no view or no context, the percentage is silently not shown.
                        if (context != null) {
                            TextView textView = libVlcPlaybackFragment.bufferingText;
                            if (textView != null) {
                                textView.setText(StringResources.format(context, R.string.player_buffering_pct, Integer.valueOf(percent)));
                            }
                        }
                    }
                }
                return;
            default:
                RadioController radioController = (RadioController) this.target;
                int i3 = this.value;
                Intrinsics.checkNotNullParameter(radioController, "this$0");
                // Only the token this runnable was created with counts, so if token 3 was posted
                // but currentToken is now 4, the stale callback does nothing.
                if (i3 == radioController.currentToken) {
                    radioController.setState(RadioController.PlaybackState.PLAYING);
                    // A confirmed start resets the retry counter for the next failure.
                    radioController.playbackRetries = 0;
                    return;
                }
                return;
        }
    }

    /**
     * Radio shortcut that sets kind 2, so run takes the default branch.
     */
    public ActionRunnable(int value, RadioController radioController) {
        this.kind = 2;
        this.value = value;
        this.target = radioController;
    }
}

/*
 * Runs one of three steps on a LibVlcPlaybackFragment, chosen by kind. Kind 0 hides the hint
 * overlay, kind 1 sets the OPENING player state, and any other kind handles playback reaching its
 * end. For live TV, the end calls scheduleRetry. For other media, how far playback got decides
 * whether the saved position is cleared or kept. An activity that implements PlayerMenuHost then
 * chooses what happens next; without one, the activity is finished.
 */
package app.playback;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.session.PlaybackPositionManager;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class PlaybackEndTask implements Runnable {
    public final int kind;
    public final LibVlcPlaybackFragment fragment;
    public PlaybackEndTask(LibVlcPlaybackFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            View view = fragment.hintOverlay;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            break;
        }
        case 1: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            fragment.setPlayerState(LibVlcPlaybackFragment.PlayerState.OPENING);
            break;
        }
        default: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // The screen may sleep from here on, whichever branch follows.
            fragment.setKeepScreenOn(false);
            if (fragment.isLiveTv) {
                fragment.scheduleRetry();
            } else {
                long position = fragment.lastPositionMs;
                long duration = fragment.lastDurationMs;
                int percent;
                // Integer percent of the last known position over the duration: 5,400,000 ms of
                // 6,000,000 ms gives 90. A duration of 0 or less yields -1, which sends the end
                // down the premature branch.
                if (duration > 0L) {
                    percent = (int) (100 * position / duration);
                } else {
                    percent = -1;
                }
                FragmentActivity baseActivity = null;
                Activity activity;
                // At 90% or more the video counts as watched; earlier ends keep the saved position
                if (duration > 0L && percent >= 90) {
                    String url = fragment.videoUrl;
                    if (url != null) {
                        PlaybackPositionManager positionManager = fragment.playbackPositionManager;
                        if (positionManager == null) {
                            // Throws if playbackPositionManager was never assigned.
                            Intrinsics.throwUninitializedPropertyAccessException("playbackPositionManager");
                            throw null;
                        }
                        positionManager.clearVideo(url);
                        Timber.i("LibVlcPlaybackFragment: Cleared saved position for completed video");
                    }
                    baseActivity = fragment.getActivity();
                    PlayerMenuHost host = null;
                    if (baseActivity instanceof PlayerMenuHost) {
                        host = (PlayerMenuHost) baseActivity;
                    }
                    if (host != null) {
                        // Only when isTrackMenuVisible and canSeekForward both return true is
                        // seekForward called. Otherwise hideTrackMenu is called and the activity
                        // is left open.
                        boolean autoPlay = host.isTrackMenuVisible();
                        boolean hasNext = host.canSeekForward();
                        Timber.Forest logger = Timber.Forest;
                        logger.i("LibVlcPlaybackFragment: Playback ended - autoPlay=" + autoPlay + ", hasNext=" + hasNext);
                        if (autoPlay && hasNext) {
                            logger.i("LibVlcPlaybackFragment: Auto-playing next episode");
                            host.seekForward();
                            break;
                        }
                        logger.i("LibVlcPlaybackFragment: No auto-play, finishing");
                        host.hideTrackMenu();
                        break;
                    } else {
                        Timber.i("LibVlcPlaybackFragment: No PlaybackCallback, finishing");
                        // Without a PlayerMenuHost the activity is finished, unless getActivity
                        // returns null because the fragment is detached.
                        activity = fragment.getActivity();
                        if (activity == null) {
                            break;
                        }
                    }
                } else {
                    // Logs position, duration and percent at warning level. Unlike the watched
                    // branch, the position is then saved rather than cleared.
                    Log.w("ShowBoxPlayback", "premature_end_preserved pos=" + position + " dur=" + duration + " pct=" + percent);
                    fragment.endedPrematurely = true;
                    fragment.savePlaybackPosition(true, true);
                    baseActivity = fragment.getActivity();
                    PlayerMenuHost host = null;
                    if (baseActivity instanceof PlayerMenuHost) {
                        host = (PlayerMenuHost) baseActivity;
                    }
                    // With a host, a video of at least 120000 ms gets dismissMenu, and a shorter
                    // one gets hideTrackMenu and returns at once. With no host, the activity is
                    // finished if still attached.
                    if (host != null && duration >= 120000L) {
                        host.dismissMenu();
                        break;
                    } else {
                        if (host != null) {
                            host.hideTrackMenu();
                            return;
                        }
                        activity = fragment.getActivity();
                        if (activity == null) {
                            break;
                        }
                    }
                }
                activity.finish();
            }
            break;
        }
        }
    }
}

/*
 * Runs one of three player tasks on a LibVlcPlaybackFragment, chosen by kind. Kind 0 clears the
 * seek indicator, kind 1 is the live-TV stall watchdog, and any other kind moves the fragment into
 * its not-playing state. That last step removes the queued progress updater and, for live TV, the
 * watchdog, so neither keeps running after playback stops.
 */
package app.playback;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class PlaybackStopTask implements Runnable {
    public final int kind;
    public final LibVlcPlaybackFragment fragment;
    public PlaybackStopTask(LibVlcPlaybackFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            View view = fragment.seekIndicator;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            // Resetting the accumulated seconds lets the next seek start a fresh total.
            fragment.seekAccumulatedSeconds = 0;
            break;
        }
        case 1: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // Stall watchdog: retry when no time update arrived for over 10 seconds, else check again later
            if (fragment.isLiveTv && fragment.playerState == LibVlcPlaybackFragment.PlayerState.PLAYING && fragment.isPlaying) {
                if (SystemClock.uptimeMillis() - fragment.lastTimeChangedAt > 10000L) {
                    Timber.w("LibVlcPlaybackFragment: stall watchdog fired (no TimeChanged for >10s)");
                    fragment.scheduleRetry();
                } else {
                    fragment.uiHandler.postDelayed(fragment.stallWatchdog, 5000L);
                }
            }
            break;
        }
        default: {
            boolean flag = LibVlcPlaybackFragment.DEBUG;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            fragment.isPlaying = false;
            fragment.setKeepScreenOn(false);
            fragment.updatePlayPauseButton();
            Handler handler = fragment.uiHandler;
            handler.removeCallbacks(fragment.progressUpdater);
            if (fragment.isLiveTv) {
                handler.removeCallbacks(fragment.stallWatchdog);
            }
            break;
        }
        }
    }
}

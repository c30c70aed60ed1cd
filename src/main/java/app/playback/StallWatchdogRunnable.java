/*
 * Two tasks share this runnable, picked by $r8$classId: 0 is a live-stream stall watchdog, and any
 * other value hides the volume indicator. The watchdog compares the player's position against
 * uptime and reposts playStartWatchdog every 5 seconds. It reports a stall through
 * onLiveStreamError when the position hasn't moved for over 10 seconds while playback should be
 * running.
 */
package app.playback;

import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.Player;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class StallWatchdogRunnable implements Runnable {
    public final int $r8$classId;
    public final ExoPlaybackFragment fragment;

    public StallWatchdogRunnable(ExoPlaybackFragment exoPlaybackFragment, int classId) {
        this.$r8$classId = classId;
        this.fragment = exoPlaybackFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Player player = this.fragment.player;
                // When the stream isn't live or there is no player, the task returns without
                // reposting, so the watchdog loop stops here.
                if (!this.fragment.isLive || player == null) {
                    return;
                }
                int playbackState = player.getPlaybackState();
                // States 3 and 2 are ready and buffering. When playback isn't requested, or the
                // player is in neither state, the baseline is reset so paused or idle time doesn't
                // count toward a stall.
                if (!player.getPlayWhenReady() || (playbackState != 3 && playbackState != 2)) {
                    this.fragment.playStartPositionMs = player.getCurrentPosition();
                    this.fragment.lastPlayStartMs = SystemClock.uptimeMillis();
                } else {
                    long currentPosition = player.getCurrentPosition();
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Any movement resets the baseline to the new position and the current uptime.
                    if (currentPosition != this.fragment.playStartPositionMs) {
                        this.fragment.playStartPositionMs = currentPosition;
                        this.fragment.lastPlayStartMs = uptimeMillis;
                    } else if (this.fragment.lastPlayStartMs > 0 && uptimeMillis - this.fragment.lastPlayStartMs > 10000) {
                        AppLogger.INSTANCE.warning("ExoPlayerPlaybackFragment: live stall watchdog fired (no progress >10s)");
                        this.fragment.onLiveStreamError("stall");
                        // After a stall is reported, the task is not reposted.
                        return;
                    }
                }
                this.fragment.mainHandler.postDelayed(this.fragment.playStartWatchdog, 5000L);
                return;
            }
            default: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                View volumeIndicator = this.fragment.volumeIndicator;
                if (volumeIndicator != null) {
                    volumeIndicator.setVisibility(View.GONE);
                    return;
                }
                return;
            }
        }
    }
}

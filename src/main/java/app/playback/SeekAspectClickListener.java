/*
 * Handles clicks on LibVlcPlaybackFragment controls, with one listener per button and an action
 * code choosing the branch. The branches retry playback, ask the host activity to seek back, close
 * the track menu, nudge subtitle sync, seek forward by ten seconds, and step to the next
 * aspect-ratio mode. Seek forward shares pendingSeekMs and lastSeekTimeMs with the fragment, so
 * repeated taps build on one another. The aspect branch stores the new mode on the fragment before
 * applying it to the player and the label.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elrenix.mobile.data.models.AspectRatioMode;

import kotlin.ranges.RangesKt;

import logging.AppLogger;

import org.videolan.libvlc.MediaPlayer;

public final class SeekAspectClickListener implements View.OnClickListener {
    public final int action;
    public final LibVlcPlaybackFragment fragment;

    public SeekAspectClickListener(LibVlcPlaybackFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        LibVlcPlaybackFragment fragment = this.fragment;
        switch (i) {
            case 0:
                // Resets the retry counter and shows the connecting state before restarting; with
                // no stream URL the state still changes but nothing starts.
                fragment.retryCount = 0;
                fragment.setPlayerState(LibVlcPlaybackFragment.PlayerState.CONNECTING);
                String str = fragment.streamUrl;
                if (str != null) {
                    fragment.startPlayback(str);
                    return;
                }
                return;
            case 1:
                FragmentActivity activity = fragment.getActivity();
                PlayerMenuHost playerMenuHost = activity instanceof PlayerMenuHost ? (PlayerMenuHost) activity : null;
                // Seeking back is left to the host activity and is skipped when the activity is
                // not a PlayerMenuHost or reports that it cannot seek back.
                if (playerMenuHost == null || !playerMenuHost.canSeekBack()) {
                    return;
                }
                playerMenuHost.seekBack();
                return;
            case 2:
                View view2 = fragment.trackMenuOverlay;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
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
                // Steps subtitle sync by -50; TrackMenuClickListener action 3 steps it by +50.
                fragment.adjustSubtitleSync(-50);
                return;
            case 4:
                MediaPlayer mediaPlayer = fragment.mediaPlayer;
                if (mediaPlayer != null) {
                    long duration = mediaPlayer.getLength();
                    // A length of zero or less skips the seek entirely.
                    if (duration > 0) {
                        // Chain rapid seeks from the last requested position instead of the player's lagging time
                        long j = fragment.pendingSeekMs;
                        // Example: a pendingSeekMs of 40000 and a tap sooner than seekDebounceMs
                        // after the last one give a base of 40000. A negative pendingSeekMs or a
                        // slower tap uses getTime() instead.
                        long j2 = (j < 0 || System.currentTimeMillis() - fragment.lastSeekTimeMs >= fragment.seekDebounceMs) ? mediaPlayer.getTime() : j;
                        // Adds 10000 ms and clips the result to the length, so a seek never passes
                        // the end. For example, a base of 40000 with a length of 45000 gives
                        // 45000.
                        long targetMs = RangesKt.coerceAtMost(j2 + (10 * 1000L), duration);
                        mediaPlayer.setTime(targetMs);
                        // Both values are recorded after setTime so that the next tap's base check
                        // sees this seek.
                        fragment.pendingSeekMs = targetMs;
                        fragment.lastSeekTimeMs = System.currentTimeMillis();
                        fragment.showSeekIndicator(10, true);
                        if (fragment.autoHideControls) {
                            fragment.hideControls();
                        }
                        AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Seek forward 10s to " + LibVlcPlaybackFragment.formatTime(targetMs));
                        return;
                    }
                    return;
                }
                return;
            default:
                // The mode advances before the player check, so the stored mode and the label
                // change even when no MediaPlayer exists.
                AspectRatioMode aspectRatioMode = AspectRatioMode.Companion.next(fragment.aspectRatioMode);
                fragment.aspectRatioMode = aspectRatioMode;
                MediaPlayer mediaPlayer2 = fragment.mediaPlayer;
                if (mediaPlayer2 != null) {
                    try {
                        // In libVLC a scale of 0 fits the video to the view and a non-zero scale
                        // zooms by that factor, e.g. 1.25 for ZOOM; a null aspect ratio keeps the
                        // video's own ratio.
                        switch (aspectRatioMode) {
                            case FIT:
                                mediaPlayer2.setAspectRatio(null);
                                mediaPlayer2.setScale(0.0f);
                                AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Applied FIT mode (scale=0, aspectRatio=null)");
                                break;
                            case ZOOM:
                                mediaPlayer2.setAspectRatio(null);
                                mediaPlayer2.setScale(1.25f);
                                AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Applied ZOOM mode (scale=1.25)");
                                break;
                            case OPTIMAL:
                                mediaPlayer2.setAspectRatio(null);
                                mediaPlayer2.setScale(0.0f);
                                AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Applied OPTIMAL mode (scale=0, aspectRatio=null)");
                                break;
                            case STRETCH:
                                int i2 = fragment.aspectWidth;
                                // STRETCH uses aspectWidth:aspectHeight when both are positive,
                                // e.g. 4 and 3 give "4:3", and otherwise forces 16:9. The variable
                                // i, no longer needed as the action code, is reused to hold
                                // aspectHeight.
                                if (i2 <= 0 || (i = fragment.aspectHeight) <= 0) {
                                    mediaPlayer2.setAspectRatio("16:9");
                                    mediaPlayer2.setScale(0.0f);
                                    AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Applied STRETCH mode fallback (aspectRatio=16:9)");
                                } else {
                                    mediaPlayer2.setAspectRatio(i2 + ":" + i);
                                    mediaPlayer2.setScale(0.0f);
                                    AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Applied STRETCH mode (aspectRatio=" + fragment.aspectWidth + ":" + fragment.aspectHeight + ")");
                                }
                                break;
                            case COMBINED:
                                mediaPlayer2.setAspectRatio(null);
                                mediaPlayer2.setScale(1.12f);
                                AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Applied COMBINED mode (scale=1.12)");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        AppLogger.INSTANCE.error(e, "LibVlcPlaybackFragment: Error applying aspect ratio " + fragment.aspectRatioMode.name());
                    }
                }
                // The label text comes from the mode's display-name string resource and is read
                // after the switch, so it reflects the new mode.
                String string = fragment.getString(fragment.aspectRatioMode.getDisplayNameResId());
                TextView textView3 = fragment.aspectRatioText;
                if (textView3 != null) {
                    textView3.setText(string);
                }
                AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Aspect ratio changed to " + fragment.aspectRatioMode + " (" + string + ")");
                return;
        }
    }
}

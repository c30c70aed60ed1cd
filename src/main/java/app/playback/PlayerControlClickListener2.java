/*
 * Click listener for five player controls, picked by $r8$classId. Value 0 closes the track menu
 * when it is open, 1 asks the host activity to seek forward, 2 opens the track selection menu, 3
 * finishes the host activity, and any other value nudges subtitle sync by -50. Opening the menu is
 * the involved path. It hides the playback controls, shows the overlay and options list, reloads
 * the stored subtitle delay, and chooses which category tabs appear from the fragment's audio and
 * subtitle track lists.
 */
package app.playback;

import android.app.Activity;
import android.view.View;

import logging.AppLogger;
import app.session.SettingsPreferences;
import androidx.fragment.app.FragmentActivity;
import kotlin.jvm.internal.Intrinsics;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.TrackType;

public final class PlayerControlClickListener2 implements View.OnClickListener {
    public final int $r8$classId;
    public final ExoPlaybackFragment fragment;

    public PlayerControlClickListener2(ExoPlaybackFragment exoPlaybackFragment, int classId) {
        this.$r8$classId = classId;
        this.fragment = exoPlaybackFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stays null unless the root view exists and contains an audio sync row.
        View findViewById = null;
        switch (this.$r8$classId) {
            case 0: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // The guard keeps hideTrackMenu from being called when the menu is already closed.
                if (this.fragment.trackMenuVisible) {
                    this.fragment.hideTrackMenu();
                }
                return;
            }
            case 1: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                FragmentActivity hostActivity = this.fragment.getHostActivity();
                // Uses the same host lookup as OptionsClickListener's seek-back branch; without a
                // PlayerMenuHost activity, or when canSeekForward is false, nothing happens.
                PlayerMenuHost playerMenuHost = hostActivity instanceof PlayerMenuHost ? (PlayerMenuHost) hostActivity : null;
                if (playerMenuHost != null && playerMenuHost.canSeekForward()) {
                    playerMenuHost.seekForward();
                }
                return;
            }
            case 2: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // showControls runs on both paths, so the controls reappear even when only the
                // info message is shown.
                this.fragment.showControls();
                // Nothing to offer means no audio tracks and at most one subtitle entry. For
                // example, 0 audio and 1 subtitle shows the message, while 0 audio and 2 subtitles
                // opens the menu.
                if (this.fragment.audioTracks.isEmpty() && this.fragment.subtitleTracks.size() <= 1) {
                    this.fragment.showSubtitleInfo("No audio/subtitle tracks available");
                    return;
                }
                // The menu flag is set before the controls are hidden and the overlay is shown;
                // branch 0 reads this flag to decide whether to close the menu.
                this.fragment.trackMenuVisible = true;
                if (this.fragment.controlsVisible) {
                    this.fragment.hideControls();
                }
                View view3 = this.fragment.trackSelectionOverlay;
                if (view3 != null) {
                    view3.setVisibility(View.VISIBLE);
                }
                View view4 = this.fragment.trackOptionsRecycler;
                if (view4 != null) {
                    view4.setVisibility(View.VISIBLE);
                }
                SettingsPreferences settingsPreferences = this.fragment.settingsPreferences;
                if (settingsPreferences == null) {
                    // settingsPreferences must be set before this branch runs; if it isn't, this
                    // throws after the overlay and list have already been made visible.
                    Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
                    throw null;
                }
                // The delay is reread from settings each time the menu opens and the label is
                // refreshed, so the menu shows the stored value.
                this.fragment.subtitleSyncMs = settingsPreferences.getSubtitleSyncDelayMs();
                this.fragment.updateSubtitleSyncLabel();
                // Audio is the starting category whenever any audio track exists; otherwise
                // subtitles are shown.
                this.fragment.showCategory(!this.fragment.audioTracks.isEmpty() ? TrackType.AUDIO : TrackType.SUBTITLE);
                View view5 = this.fragment.audioCategoryView;
                if (view5 != null) {
                    // Each category tab is shown only when its list is non-empty. With audio
                    // present and exactly one subtitle, both tabs appear, because this test uses
                    // isEmpty rather than the size check above.
                    view5.setVisibility(!this.fragment.audioTracks.isEmpty() ? View.VISIBLE : View.GONE);
                }
                View view6 = this.fragment.subtitleCategoryView;
                if (view6 != null) {
                    view6.setVisibility(!this.fragment.subtitleTracks.isEmpty() ? View.VISIBLE : View.GONE);
                }
                View view7 = this.fragment.audioSyncCategoryView;
                if (view7 != null) {
                    // Audio sync is hidden in both places, its category tab and the audio_sync_row
                    // inside the root view, while the subtitle sync tab is always shown.
                    view7.setVisibility(View.GONE);
                }
                View view8 = this.fragment.rootView;
                if (view8 != null) {
                    findViewById = view8.findViewById(R.id.audio_sync_row);
                }
                if (findViewById != null) {
                    findViewById.setVisibility(View.GONE);
                }
                View view9 = this.fragment.subtitleSyncCategoryView;
                if (view9 != null) {
                    view9.setVisibility(View.VISIBLE);
                }
                AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Track selection menu shown (Audio Sync hidden)");
                return;
            }
            case 3: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Activity hostActivity = this.fragment.getHostActivity();
                if (hostActivity != null) {
                    // A fragment with no activity makes this click do nothing.
                    hostActivity.finish();
                }
                return;
            }
            default: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // Steps subtitle sync by -50, the counterpart of AspectRatioClickListener's +50
                // branch.
                this.fragment.adjustSubtitleSync(-50);
                return;
            }
        }
    }
}

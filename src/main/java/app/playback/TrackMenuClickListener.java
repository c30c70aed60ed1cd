/*
 * Handles clicks on another set of LibVlcPlaybackFragment buttons, picked by an action code. The
 * branches close the activity, ask the host to seek forward, nudge audio or subtitle sync, and
 * open the track menu. The menu branch refreshes the fragment's track lists and reloads both sync
 * delays from SettingsPreferences. It then shows only the category tabs that have tracks.
 */
package app.playback;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.session.SettingsPreferences;

import com.elrenix.mobile.data.models.TrackType;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import logging.AppLogger;

public final class TrackMenuClickListener implements View.OnClickListener {
    public final int action;
    public final LibVlcPlaybackFragment fragment;

    public TrackMenuClickListener(LibVlcPlaybackFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        LibVlcPlaybackFragment fragment = this.fragment;
        switch (i) {
            case 0:
                // Action 0 and any unlisted code both close the host activity; a detached fragment
                // does nothing.
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            case 1:
                FragmentActivity activity2 = fragment.getActivity();
                PlayerMenuHost playerMenuHost = activity2 instanceof PlayerMenuHost ? (PlayerMenuHost) activity2 : null;
                // Mirrors SeekAspectClickListener action 1, asking the host to seek forward when
                // it reports that it can.
                if (playerMenuHost == null || !playerMenuHost.canSeekForward()) {
                    return;
                }
                playerMenuHost.seekForward();
                return;
            case 2:
                fragment.adjustAudioSync(-50);
                return;
            case 3:
                // The +50 counterpart of the -50 subtitle step in SeekAspectClickListener action
                // 3.
                fragment.adjustSubtitleSync(50);
                return;
            case 4:
                // Refreshes first so the emptiness checks below see the current tracks. The menu
                // stays closed when there are no audio tracks and at most one subtitle entry; for
                // example, 0 audio and 1 subtitle show the message instead.
                fragment.refreshTracks();
                if (fragment.audioTracks.isEmpty() && fragment.subtitleTracks.size() <= 1) {
                    fragment.showMessage("No audio/subtitle tracks available");
                    return;
                }
                fragment.trackMenuVisible = true;
                // With auto-hide on, the controls are shown along with the menu.
                if (fragment.autoHideControls) {
                    fragment.showControls();
                }
                View view2 = fragment.trackPanel;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                }
                View view3 = fragment.trackMenuOverlay;
                if (view3 != null) {
                    view3.setVisibility(View.VISIBLE);
                }
                SettingsPreferences settingsPreferences = fragment.settingsPreferences;
                // settingsPreferences is a late-initialised property, so reading it before it is
                // assigned throws UninitializedPropertyAccessException.
                if (settingsPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
                    throw null;
                }
                // The stored audio delay defaults to 0 and is clamped to -1000..1000 before its
                // label is updated; for example, 1500 becomes 1000.
                fragment.audioSyncDelayMs = RangesKt.coerceIn(settingsPreferences.prefs.getInt("audio_sync_delay_ms", 0), -1000, 1000);
                fragment.updateAudioSyncLabel();
                SettingsPreferences settingsPreferences2 = fragment.settingsPreferences;
                if (settingsPreferences2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
                    throw null;
                }
                // The subtitle delay is used as SettingsPreferences returns it, with no clamp
                // here.
                fragment.subtitleSyncDelayMs = settingsPreferences2.getSubtitleSyncDelayMs();
                fragment.updateSubtitleSyncLabel();
                // The menu opens on audio when there are any audio tracks, otherwise on subtitles.
                // Each category tab is hidden when its list is empty, while the sync tab always
                // stays visible.
                fragment.showCategory(!fragment.audioTracks.isEmpty() ? TrackType.AUDIO : TrackType.SUBTITLE);
                View view4 = fragment.audioCategoryView;
                if (view4 != null) {
                    view4.setVisibility(!fragment.audioTracks.isEmpty() ? View.VISIBLE : View.GONE);
                }
                View view5 = fragment.subtitleCategoryView;
                if (view5 != null) {
                    view5.setVisibility(!fragment.subtitleTracks.isEmpty() ? View.VISIBLE : View.GONE);
                }
                View view6 = fragment.syncCategoryView;
                if (view6 != null) {
                    view6.setVisibility(View.VISIBLE);
                }
                AppLogger.INSTANCE.info("LibVlcPlaybackFragment: Track selection menu shown");
                return;
            default:
                FragmentActivity activity3 = fragment.getActivity();
                if (activity3 != null) {
                    activity3.finish();
                    return;
                }
                return;
        }
    }
}

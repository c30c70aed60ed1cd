/*
 * Runs one of several delayed UI actions for a LibVlcPlaybackFragment, chosen by the action code
 * fixed at construction. Codes 0 and 1 hide the info and seek overlays. Any other code ends the
 * current playback: it stops a live stream, hands off to the host activity's track list, or closes
 * the activity.
 */
package app.playback;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class DelayedActionRunnable implements Runnable {
    /**
     * 0 and 1 each pick an overlay to hide; every other value takes the default branch.
     */
    public final int action;
    public final LibVlcPlaybackFragment fragment;

    public DelayedActionRunnable(LibVlcPlaybackFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int i = this.action;
        LibVlcPlaybackFragment fragment = this.fragment;
        switch (i) {
            case 0:
                View view = fragment.infoOverlay;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                View view2 = fragment.seekOverlay;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                // The screen may sleep again from here on, whichever of the three exits below is
                // taken.
                fragment.setKeepScreenOn(false);
                if (fragment.isLive) {
                    fragment.stopPlayback();
                    return;
                }
                FragmentActivity activity = fragment.getActivity();
                PlayerMenuHost playerMenuHost = activity instanceof PlayerMenuHost ? (PlayerMenuHost) activity : null;
                String str = fragment.streamUrl;
                // Without a PlayerMenuHost activity or a stream URL there is nothing to show
                // tracks for, so the activity is closed instead; a detached fragment (null
                // activity) does nothing.
                if (playerMenuHost == null || str == null) {
                    FragmentActivity activity2 = fragment.getActivity();
                    if (activity2 != null) {
                        activity2.finish();
                        return;
                    }
                    return;
                }
                // A start is marked as pending and the controls are shown before the host's track
                // list opens; a missing title falls back to "Video".
                fragment.pendingPlaybackStart = true;
                fragment.updateControls(true, true);
                String str2 = fragment.streamTitle;
                if (str2 == null) {
                    str2 = "Video";
                }
                playerMenuHost.showTracks(str, str2, fragment.trackList);
                return;
        }
    }
}

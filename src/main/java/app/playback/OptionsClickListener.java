/*
 * Click listener for four player controls, chosen by $r8$classId. Value 0 asks the host activity
 * to seek back, 1 seeks the fragment forward ten with the flag set, 2 calls zapChannel(-1) with
 * haptic feedback, and any other value closes the track options list. Each branch reads the
 * fragment's fields at click time and skips views that are null.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import kotlin.jvm.internal.Intrinsics;

public final class OptionsClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final ExoPlaybackFragment fragment;

    public OptionsClickListener(ExoPlaybackFragment exoPlaybackFragment, int classId) {
        this.$r8$classId = classId;
        this.fragment = exoPlaybackFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                FragmentActivity hostActivity = this.fragment.getHostActivity();
                // The seek goes through the activity only if it implements PlayerMenuHost; any
                // other activity, or no activity at all, makes the click do nothing.
                PlayerMenuHost playerMenuHost = hostActivity instanceof PlayerMenuHost ? (PlayerMenuHost) hostActivity : null;
                // canSeekBack is asked first, so seekBack is not called when the host reports it
                // can't seek back.
                if (playerMenuHost != null && playerMenuHost.canSeekBack()) {
                    playerMenuHost.seekBack();
                    return;
                }
                return;
            }
            case 1: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                this.fragment.seekForward(10, true);
                return;
            }
            case 2: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // Haptic feedback is given on each press before zapChannel(-1); branch 1 of
                // PlayPauseClickListener is the zapChannel(1) counterpart.
                view.performHapticFeedback(6);
                this.fragment.zapChannel(-1);
                return;
            }
            default: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // Hides the list and clears the selected state on both the audio and subtitle
                // category tabs, so neither appears active when the list is opened again.
                View view2 = this.fragment.trackOptionsRecycler;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                TextView textView = this.fragment.audioCategoryView;
                if (textView != null) {
                    textView.setSelected(false);
                }
                TextView textView2 = this.fragment.subtitleCategoryView;
                if (textView2 != null) {
                    textView2.setSelected(false);
                    return;
                }
                return;
            }
        }
    }
}

/*
 * A delayed task that hides one indicator view of the playback fragment: with $r8$classId 0 it
 * hides the subtitle overlay, and with any other value it hides the brightness indicator. The view
 * is read when the task runs, so a view that is null by then is skipped.
 */
package app.playback;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class HideViewRunnable implements Runnable {
    public final int $r8$classId;
    public final ExoPlaybackFragment fragment;

    public HideViewRunnable(ExoPlaybackFragment exoPlaybackFragment, int classId) {
        this.$r8$classId = classId;
        this.fragment = exoPlaybackFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 is tested; 1 or any other value falls through to the brightness branch.
        switch (this.$r8$classId) {
            case 0: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                View subtitleOverlay = this.fragment.subtitleOverlay;
                if (subtitleOverlay != null) {
                    subtitleOverlay.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            default: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                View brightnessIndicator = this.fragment.brightnessIndicator;
                if (brightnessIndicator != null) {
                    brightnessIndicator.setVisibility(View.GONE);
                    return;
                }
                return;
            }
        }
    }
}

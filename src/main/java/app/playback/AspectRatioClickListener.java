/*
 * One click listener serves four playback controls, chosen by the $r8$classId given at
 * construction. Value 0 seeks back ten with the flag set, 1 cycles the aspect-ratio mode, 2 opens
 * the audio track list, and any other value nudges subtitle sync by +50. Every branch reads and
 * writes fields of the one ExoPlaybackFragment passed in, and that fragment's views may be null,
 * so each view is checked before use.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import androidx.media3.ui.AspectRatioFrameLayout;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import com.elrenix.mobile.data.models.AspectRatioMode;
import com.elrenix.mobile.data.models.TrackType;

public final class AspectRatioClickListener implements View.OnClickListener {
    /**
     * Fixed per instance and picks the onClick branch, so the same class can be attached to
     * several buttons with different behavior.
     */
    public final int $r8$classId;
    public final ExoPlaybackFragment fragment;

    public AspectRatioClickListener(ExoPlaybackFragment exoPlaybackFragment, int classId) {
        this.$r8$classId = classId;
        this.fragment = exoPlaybackFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                // Throws at once if the listener was built with a null fragment, before any state
                // is touched.
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                this.fragment.seekBackward(10, true);
                return;
            }
            case 1: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // The following mode is stored on the fragment before any view is updated, so the
                // closing log line reports the new value.
                AspectRatioMode nextMode = AspectRatioMode.Companion.next(this.fragment.aspectRatioMode);
                this.fragment.aspectRatioMode = nextMode;
                AspectRatioFrameLayout aspectRatioFrameLayout = this.fragment.aspectRatioFrame;
                ExoPlaybackFragment exoPlaybackFragment = this.fragment;
                // With no frame, the mode and the label still advance; only the resize step is
                // skipped.
                if (aspectRatioFrameLayout != null) {
                    // FIT and OPTIMAL share resize mode 0 (fit), ZOOM and COMBINED share 4 (zoom),
                    // and STRETCH uses 3 (fill); any mode not listed leaves the current resize
                    // mode in place.
                    switch (nextMode) {
                        case FIT:
                            aspectRatioFrameLayout.setResizeMode(0);
                            AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Applied FIT mode (RESIZE_MODE_FIT)");
                            break;
                        case ZOOM:
                            aspectRatioFrameLayout.setResizeMode(4);
                            AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Applied ZOOM mode (RESIZE_MODE_ZOOM)");
                            break;
                        case OPTIMAL:
                            aspectRatioFrameLayout.setResizeMode(0);
                            AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Applied OPTIMAL mode (RESIZE_MODE_FIT)");
                            break;
                        case STRETCH:
                            aspectRatioFrameLayout.setResizeMode(3);
                            AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Applied STRETCH mode (RESIZE_MODE_FILL)");
                            break;
                        case COMBINED:
                            aspectRatioFrameLayout.setResizeMode(4);
                            AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Applied COMBINED mode (RESIZE_MODE_ZOOM)");
                            break;
                        default:
                            break;
                    }
                }
                // The text comes from the mode's display-name string resource and is used both for
                // aspectRatioText, when that view exists, and for the log line.
                String strString = exoPlaybackFragment.getString(nextMode.getDisplayNameResId());
                Intrinsics.checkNotNullExpressionValue(strString, "getString(...)");
                TextView textView = exoPlaybackFragment.aspectRatioText;
                if (textView != null) {
                    textView.setText(strString);
                }
                AppLogger.INSTANCE.info("ExoPlayerPlaybackFragment: Aspect ratio changed to " + exoPlaybackFragment.aspectRatioMode + " (" + strString + ")");
                return;
            }
            case 2: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // The audio category is selected first and then the shared track options list is
                // shown; if the list view is null, only the category change happens.
                this.fragment.showCategory(TrackType.AUDIO);
                View view2 = this.fragment.trackOptionsRecycler;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            default: {
                int clinit = ExoPlaybackFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                // Steps subtitle sync by +50; PlayerControlClickListener2's last branch applies
                // the matching -50.
                this.fragment.adjustSubtitleSync(50);
                return;
            }
        }
    }
}

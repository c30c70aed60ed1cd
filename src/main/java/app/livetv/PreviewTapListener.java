/*
 * Gesture listener on the preview that reacts to confirmed single taps; the detector reports these
 * only once a double tap has been ruled out.
 */
package app.livetv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewTapListener extends GestureDetector.SimpleOnGestureListener {
    public final LiveTvPreviewController controller;

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        LiveTvPreviewController liveTvPreviewController = this.controller;
        // With neither a URL nor a channel id loaded, the tap is not consumed; otherwise
        // onStateChanged runs and the tap is consumed.
        if (liveTvPreviewController.currentUrl == null && liveTvPreviewController.channelId == null) {
            return false;
        }
        liveTvPreviewController.onStateChanged.invoke();
        return true;
    }

    public PreviewTapListener(LiveTvPreviewController liveTvPreviewController) {
        this.controller = liveTvPreviewController;
    }
}

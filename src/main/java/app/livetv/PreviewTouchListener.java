/*
 * Touch listener that hands every event on the preview view to the controller's gesture detector
 * and returns whether the detector consumed it; the detector needs the whole down-up sequence to
 * recognise taps.
 */
package app.livetv;

import android.view.MotionEvent;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewTouchListener implements View.OnTouchListener {
    public final LiveTvPreviewController controller;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        LiveTvPreviewController liveTvPreviewController = this.controller;
        Intrinsics.checkNotNullParameter(liveTvPreviewController, "this$0");
        return liveTvPreviewController.gestureDetector.onTouchEvent(motionEvent);
    }

    public PreviewTouchListener(LiveTvPreviewController liveTvPreviewController) {
        this.controller = liveTvPreviewController;
    }
}

package app.livetv;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class PreviewTapListener extends GestureDetector.SimpleOnGestureListener {
    public final LiveTvPreviewController controller;

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        f6.k_2.f("e", motionEvent);
        LiveTvPreviewController liveTvPreviewController = this.controller;
        // A tap with neither a URL nor a channel id is left unhandled. Any other tap fires
        // onStateChanged and is consumed.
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

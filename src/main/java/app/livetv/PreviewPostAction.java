/*
 * Callback that posts a DeferredAction for the preview controller onto its mainHandler, so the
 * work runs later on that handler's thread rather than inside the thread that invokes this
 * callback.
 */
package app.livetv;

import app.ui.deferred.DeferredAction;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PreviewPostAction extends Lambda implements Function0 {
    public final LiveTvPreviewController controller;

    @Override
    public final Object invoke() {
        LiveTvPreviewController liveTvPreviewController = this.controller;
        liveTvPreviewController.mainHandler.post(new DeferredAction(10, liveTvPreviewController));
        return Unit.INSTANCE;
    }

    public PreviewPostAction(LiveTvPreviewController liveTvPreviewController) {
        super(0);
        this.controller = liveTvPreviewController;
    }
}

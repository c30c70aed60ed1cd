package app.livetv;

import app.ui.deferred.DeferredAction;

public final class PreviewPostAction extends f6.l_2 implements e6.a_2 {
    public final LiveTvPreviewController controller;

    @Override
    public final Object invoke() {
        LiveTvPreviewController liveTvPreviewController = this.controller;
        // The step is queued on mainHandler instead of run inline, so it runs after the caller has
        // returned.
        liveTvPreviewController.mainHandler.post(new DeferredAction(10, liveTvPreviewController));
        return s5.k_2.a;
    }

    public PreviewPostAction(LiveTvPreviewController liveTvPreviewController) {
        super(0);
        this.controller = liveTvPreviewController;
    }
}

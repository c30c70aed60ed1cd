package app.livetv;

import app.runner.UiTaskRunner;

public final class PreviewRestartAction extends f6.l_2 implements e6.a_2 {
    public final LiveTvPreviewController controller;

    @Override
    public final Object invoke() {
        LiveTvPreviewController liveTvPreviewController = this.controller;
        // The restart step is queued on mainHandler instead of run inline, so it runs after the
        // caller has returned.
        liveTvPreviewController.mainHandler.post(new UiTaskRunner(12, liveTvPreviewController));
        return s5.k_2.a;
    }

    public PreviewRestartAction(LiveTvPreviewController liveTvPreviewController) {
        super(0);
        this.controller = liveTvPreviewController;
    }
}

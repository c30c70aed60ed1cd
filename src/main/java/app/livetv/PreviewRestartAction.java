/*
 * Callback that posts a UiTaskRunner for the preview controller onto its mainHandler; the task is
 * queued and runs after this call returns, on that handler's thread.
 */
package app.livetv;

import app.runner.UiTaskRunner;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PreviewRestartAction extends Lambda implements Function0 {
    public final LiveTvPreviewController controller;

    @Override
    public final Object invoke() {
        LiveTvPreviewController liveTvPreviewController = this.controller;
        liveTvPreviewController.mainHandler.post(new UiTaskRunner(12, liveTvPreviewController));
        return Unit.INSTANCE;
    }

    public PreviewRestartAction(LiveTvPreviewController liveTvPreviewController) {
        super(0);
        this.controller = liveTvPreviewController;
    }
}

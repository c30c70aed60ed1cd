/*
 * Runs one of two actions on a shared ControlsVisibilityController, chosen by kind. Kind 0 cancels
 * any queued show and hide, and any other kind hides the view only while the controller's
 * isEnabled answers true. Both actions clear the controller's pending fields, and the show and
 * touch tasks test those fields for null before they queue new work.
 */
package app.playback;

import android.os.Handler;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ControlsHideTask implements Runnable {
    public final int kind;
    public final ControlsVisibilityController controller;
    public ControlsHideTask(ControlsVisibilityController controller, int kind) { this.kind = kind; this.controller = controller; }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            ControlsShowTask pendingShow = controller.pendingShow;
            Handler handler = controller.handler;
            if (pendingShow != null) {
                handler.removeCallbacks(pendingShow);
            }
            // Nulling the field matters because the show task queues a new show only while
            // pendingShow is null.
            controller.pendingShow = null;
            ControlsHideTask pendingHide = controller.pendingHide;
            if (pendingHide != null) {
                handler.removeCallbacks(pendingHide);
            }
            controller.pendingHide = null;
            break;
        }
        default: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            if (controller.isEnabled.invoke().booleanValue()) {
                // pendingHide is cleared whether or not the view was hidden, so a later hide can
                // be queued.
                controller.view.setVisibility(View.GONE);
            }
            controller.pendingHide = null;
            break;
        }
        }
    }
}

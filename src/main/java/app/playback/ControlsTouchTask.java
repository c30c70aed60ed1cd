/*
 * Handles user interaction for a ControlsVisibilityController, chosen by kind. Kind 0 stamps
 * lastInteractionTime, which the show task reads to drop show requests for the next 500 ms. Any
 * other kind, while enabled, cancels a queued show and may queue a kind 1 hide task in
 * pendingHide.
 */
package app.playback;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ControlsTouchTask implements Runnable {
    public final int kind;
    public final ControlsVisibilityController controller;
    public ControlsTouchTask(ControlsVisibilityController controller, int kind) { this.kind = kind; this.controller = controller; }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            // This is the same uptime clock the show task subtracts from, so both sides measure
            // the 500 ms gap alike.
            controller.lastInteractionTime = SystemClock.uptimeMillis();
            break;
        }
        default: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            if (controller.isEnabled.invoke().booleanValue()) {
                ControlsShowTask pendingShow = controller.pendingShow;
                Handler handler = controller.handler;
                if (pendingShow != null) {
                    handler.removeCallbacks(pendingShow);
                }
                controller.pendingShow = null;
                // A hide is queued 250 ms later only while the view is shown and no hide is
                // already pending.
                if (controller.view.getVisibility() == View.VISIBLE && controller.pendingHide == null) {
                    handler.postDelayed(controller.pendingHide = new ControlsHideTask(
                            controller, 1), 250L);
                }
            }
            break;
        }
        }
    }
}

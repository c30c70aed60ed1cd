/*
 * Works on a shared ControlsVisibilityController, chosen by kind: kind 0 requests a show and any
 * other kind performs it. A request cancels any pending hide. If the view is not already visible
 * and no show is queued, it posts a kind 1 task 200 ms later and stores that task in pendingShow.
 */
package app.playback;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ControlsShowTask implements Runnable {
    public final int kind;
    public final ControlsVisibilityController controller;
    public ControlsShowTask(ControlsVisibilityController controller, int kind) { this.kind = kind; this.controller = controller; }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            // Requests within 500 ms of the last recorded interaction are dropped. With an
            // interaction at uptime 1000, a request at 1300 does nothing, and one at 1600 queues a
            // show that runs near 1800.
            if (controller.isEnabled.invoke().booleanValue() && !controller.shouldSuppressShow.invoke().booleanValue()
                    && SystemClock.uptimeMillis() - controller.lastInteractionTime >= 500L) {
                ControlsHideTask pendingHide = controller.pendingHide;
                Handler handler = controller.handler;
                if (pendingHide != null) {
                    handler.removeCallbacks(pendingHide);
                }
                controller.pendingHide = null;
                if (controller.view.getVisibility() != View.VISIBLE && controller.pendingShow == null) {
                    handler.postDelayed(controller.pendingShow = new ControlsShowTask(controller, 1), 200L);
                }
            }
            break;
        }
        default: {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            // Both gates are checked again when the task runs, so a change during the 200 ms delay
            // cancels the show while still clearing pendingShow.
            if (controller.isEnabled.invoke().booleanValue() && !controller.shouldSuppressShow.invoke().booleanValue()) {
                View view = controller.view;
                view.setVisibility(View.VISIBLE);
                CharSequence contentDescription = view.getContentDescription();
                view.announceForAccessibility(contentDescription == null ? "Loading video" : contentDescription);
            }
            controller.pendingShow = null;
            break;
        }
        }
    }
}

/*
 * Feeds touch events on the player surface to a GestureController. It refreshes the controller's
 * view size, clears gesture state at each touch boundary, and then hands the event to the
 * controller's gesture detector.
 */
package app.playback;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureController controller;

    public GestureTouchListener(GestureController gestureController) {
        this.controller = gestureController;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(this.controller, "this$0");
        // Updated on every event so the controller holds the current dimensions even after the
        // view is resized.
        this.controller.viewWidth = view.getWidth();
        this.controller.viewHeight = view.getHeight();
        int actionMasked = motionEvent.getActionMasked();
        // Reset gesture state on down, up and cancel
        if (actionMasked == 0 || actionMasked == 1 || actionMasked == 3) {
            GestureController gestureController = this.controller;
            gestureController.gestureActive = false;
            gestureController.gestureMode = GestureController.GestureMode.NONE;
            gestureController.longPressPending = false;
        }
        // The reset happens before the detector sees the event, so detector callbacks for a DOWN
        // or UP start from NONE with no long press pending.
        this.controller.gestureDetector.onTouchEvent(motionEvent);
        // Returns true for every event, which consumes the whole stream so later MOVE and UP
        // events keep arriving here.
        return true;
    }
}

/*
 * Grows a view by 2 percent while it has focus and returns it to normal size when focus leaves,
 * animating over 150 ms with deceleration.
 */
package app.files.handlers;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final View target;

    public FocusScaleListener(View view) {
        this.target = view;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        View targetView = this.target;
        // Cancelling first keeps a half-run animation from competing with the new one.
        targetView.animate().cancel();
        float scale = hasFocus ? 1.02f : 1.0f;
        targetView.animate().scaleX(scale).scaleY(scale).setDuration(150L).setInterpolator(new DecelerateInterpolator()).start();
    }
}

/*
 * Outlines a view while it has focus. On focus gain, the view's GradientDrawable background gets a
 * 2 dp stroke in colour -1 (opaque white). On focus loss, a zero-width stroke removes the outline.
 */
package app.activation;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import util.AppExtensions;

public final class FocusStrokeListener implements View.OnFocusChangeListener {
    public final ForceUpdateHelper $owner;

    public FocusStrokeListener(ForceUpdateHelper forceUpdateHelper) {
        this.$owner = forceUpdateHelper;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ForceUpdateHelper forceUpdateHelper = this.$owner;
        Drawable background = view.getBackground();
        // A null background, or one of any other drawable type, yields null, and then neither
        // branch changes anything.
        GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
        if (hasFocus) {
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(AppExtensions.dpToPx(forceUpdateHelper.activity, 2), -1);
            }
        } else if (gradientDrawable != null) {
            gradientDrawable.setStroke(0, 0);
        }
    }
}

/*
 * Resolves a drawable by resource id through the shared ResourceDrawableManager instance, against
 * the given context.
 */
package drawableres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import resources.ResourceDrawableManager;

public final class DrawableResolver {
    @SuppressLint({"RestrictedAPI"})
    public static Drawable loadDrawable(Context context, int i) {
        return ResourceDrawableManager.get().getDrawable(context, i);
    }
}

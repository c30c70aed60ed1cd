/*
 * Static drawable helpers that share no state. One stacks an overlay centred on a base drawable,
 * with the overlay's size capped to fit the base. Others tint a mutated drawable, add the checked
 * state to a state set, and read a ColorStateList from a plain colour drawable.
 */
package drawableutil;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import graphics.DrawableTint;

import java.util.Arrays;

public final class DrawableUtils {
    /**
     * A null argument returns the other one unchanged. A width or height of -1 takes the overlay's
     * intrinsic size, falling back to the base's.
     */
    public static Drawable combineLayers(Drawable drawable, Drawable overlay, int width, int height) {
        if (drawable == null) {
            return overlay;
        }
        if (overlay == null) {
            return drawable;
        }
        if (width == -1) {
            int intrinsicWidth = overlay.getIntrinsicWidth();
            if (intrinsicWidth == -1) {
                intrinsicWidth = drawable.getIntrinsicWidth();
            }
            width = intrinsicWidth;
        }
        if (height == -1) {
            int intrinsicHeight = overlay.getIntrinsicHeight();
            if (intrinsicHeight == -1) {
                intrinsicHeight = drawable.getIntrinsicHeight();
            }
            height = intrinsicHeight;
        }
        // If the size exceeds the base in either dimension, it shrinks to fit while keeping its
        // aspect ratio. Example: base 100x50 and request 200x200 give ratio 1.0, below 2.0, so
        // height becomes 50 and width 50.
        if (width > drawable.getIntrinsicWidth() || height > drawable.getIntrinsicHeight()) {
            float ratio = (width * 1.0f) / (height * 1.0f);
            if (ratio >= (drawable.getIntrinsicWidth() * 1.0f) / drawable.getIntrinsicHeight()) {
                width = drawable.getIntrinsicWidth();
                height = (int) (width / ratio);
            } else {
                height = drawable.getIntrinsicHeight();
                width = (int) (ratio * height);
            }
        }
        // Only layer 1, the overlay, gets the computed size and centre gravity; the base layer
        // fills the bounds.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, overlay});
        layerDrawable.setLayerSize(1, width, height);
        // 17 = Gravity.CENTER
        layerDrawable.setLayerGravity(1, 17);
        return layerDrawable;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        if (colorStateList != null) {
            // mutate() keeps the tint from reaching other drawables that share this one's constant
            // state. Without a tint list the drawable is returned as is, and mode is ignored.
            drawable = drawable.mutate();
            drawable.setTintList(colorStateList);
            if (mode != null) {
                DrawableTint.Impl.setTintMode(drawable, mode);
            }
        }
        return drawable;
    }

    // 16842912 = android.R.attr.state_checked
    public static int[] withCheckedState(int[] states) {
        // The scan stops at whichever comes first, state_checked or 0. state_checked returns the
        // same array; 0 is replaced in a copy. If neither is found, state_checked is appended to a
        // copy one longer. Example: {5,0,7} becomes {5,checked,7}, and {5,7} becomes
        // {5,7,checked}.
        int length = states.length;
        for (int i = 0; i < length; i++) {
            int state = states[i];
            if (state == 16842912) {
                return states;
            }
            if (state == 0) {
                int[] copyOf = Arrays.copyOf(states, states.length);
                copyOf[i] = 16842912;
                return copyOf;
            }
        }
        int[] copyOf2 = Arrays.copyOf(states, states.length + 1);
        copyOf2[copyOf2.length - 1] = 16842912;
        return copyOf2;
    }

    public static ColorStateList getTintList(Drawable drawable) {
        // Only ColorDrawable, and from API 29 ColorStateListDrawable, yield a list; any other
        // drawable, or null, gives null.
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        if (Build.VERSION.SDK_INT >= 29 && (drawable instanceof ColorStateListDrawable)) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }
}

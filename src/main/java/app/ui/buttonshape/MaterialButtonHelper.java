/*
 * Builds a MaterialButton's background from this object's fields as a RippleDrawable. Its content
 * is an InsetDrawable around a two-layer LayerDrawable with surfaceFill beneath shapeDrawable, and
 * its mask is outlineDrawable. updateBackground creates and installs that stack, and the two
 * getters dig back into its layers. So setShapeAppearance and updateStroke change nothing until
 * updateBackground has run. updatePadding moves the top and bottom insets and shifts the button
 * padding to match.
 */
package app.ui.buttonshape;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.crypto.tink.shaded.protobuf.k1_2;
import com.elrenix.mobile.R;

import java.util.WeakHashMap;

import view.d0_2;
import view.m0_2;

import w3.f_2;
import w3.i_2;
import w3.m_2;

/**
 * MaterialButton 的背景、描边和波纹管理助手。
 */
public final class MaterialButtonHelper {
    public final MaterialButton button;
    public i_2 shapeAppearance;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    /**
     * Used as the tint mode of shapeDrawable in updateBackground; when null, no mode is set.
     */
    public PorterDuff.Mode iconTintMode;
    public ColorStateList backgroundTint;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public ColorStateList rippleColor;
    public int cornerRadius;
    public int elevation;
    public f_2 outlineDrawable;
    public boolean checked;
    /**
     * Null until updateBackground runs, and until then both getters return null.
     */
    public RippleDrawable rippleDrawable;
    public boolean dirty = false;
    public boolean backgroundInitialized = false;

    // 为 true 时，内层填充的描边使用主题的 colorSurface。
    public boolean useSurfaceColor = false;

    public boolean enabled = true;

    public MaterialButtonHelper(MaterialButton button, i_2 shapeAppearanceModel) {
        this.button = button;
        this.shapeAppearance = shapeAppearanceModel;
    }

    /**
     * With more than two layers, index 2 is returned, otherwise index 1. The result is null when
     * the ripple is missing or has at most one layer.
     */
    public m_2 getInnerShape() {
        if (rippleDrawable == null || rippleDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        if (rippleDrawable.getNumberOfLayers() > 2) {
            return (m_2) rippleDrawable.getDrawable(2);
        } else {
            return (m_2) rippleDrawable.getDrawable(1);
        }
    }

    /**
     * Layer 0 of the ripple is the InsetDrawable. Inside it, index 0 is surfaceFill and index 1 is
     * shapeDrawable, following the order of the background array in updateBackground.
     */
    public f_2 getShapeDrawable(boolean isSurface) {
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            LayerDrawable layerDrawable = (LayerDrawable) (((InsetDrawable) rippleDrawable.getDrawable(
                    0)).getDrawable());
            return (f_2) layerDrawable.getDrawable(isSurface ? 0 : 1);
        }
        return null;
    }

    public void setShapeAppearance(i_2 model) {
        // The model is stored first so that a later updateBackground uses it even when no layers
        // exist yet.
        this.shapeAppearance = model;
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(model);
        }
        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(model);
        }
        if (getInnerShape() != null) {
            getInnerShape().setShapeAppearanceModel(model);
        }
    }

    public void updatePadding(int top, int bottom) {
        // 更新上下内嵌，并按差值调整按钮的内边距。
        WeakHashMap<View, m0_2> map = d0_2.a;
        View button = this.button;
        int paddingStart = d0_2.e_2.f(button);
        int paddingTop = button.getPaddingTop();
        int paddingEnd = d0_2.e_2.e(button);
        int paddingBottom = button.getPaddingBottom();
        // The old insets are kept because the padding shift below is the new inset minus the old
        // one.
        int oldInsetTop = insetTop;
        int oldInsetBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;

        if (!this.backgroundInitialized) {
            updateBackground();
        }

        // Example: top padding 12, old insetTop 6 and new top 10 give 12 + 10 - 6 = 16, so the gap
        // between the content and the inset background edge stays the same.
        d0_2.e_2.k(button, paddingStart, (paddingTop + top) - oldInsetTop, paddingEnd, (paddingBottom + bottom) - oldInsetBottom);
    }

    public void updateBackground() {
        // 创建主背景形状
        f_2 shapeDrawable = new f_2(shapeAppearance);
        shapeDrawable.k(this.button.getContext());
        j0.a_2.b_2.h(shapeDrawable, backgroundTint);
        if (iconTintMode != null) {
            j0.a_2.b_2.i(shapeDrawable, iconTintMode);
        }
        shapeDrawable.d.k = strokeWidth;
        shapeDrawable.invalidateSelf();
        f_2.b_2 shapeState = shapeDrawable.d;
        // The colors are compared by reference, and onStateChange runs only when a different
        // ColorStateList object is assigned.
        if (shapeState.d != strokeColor) {
            shapeState.d = strokeColor;
            shapeDrawable.onStateChange(shapeDrawable.getState());
        }

        // 创建 Surface 颜色的形状
        f_2 surfaceFill = new f_2(shapeAppearance);
        surfaceFill.setTint(0);
        // surfaceFill shares the stroke width. Its stroke color is the value looked up for
        // colorSurface when useSurfaceColor is true, and 0 otherwise.
        int surfaceColor = useSurfaceColor ? k1_2.j(R.attr.colorSurface, this.button) : 0;
        surfaceFill.d.k = strokeWidth;
        surfaceFill.invalidateSelf();
        ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
        f_2.b_2 surfaceState = surfaceFill.d;
        if (surfaceState.d != surfaceStroke) {
            surfaceState.d = surfaceStroke;
            surfaceFill.onStateChange(surfaceFill.getState());
        }

        // 创建波纹的遮罩形状
        this.outlineDrawable = new f_2(shapeAppearance);
        j0.a_2.b_2.g(this.outlineDrawable, -1);

        ColorStateList rippleTintList = t3.a_2.b(this.rippleColor);

        MaterialButton button = this.button;
        // Index 0 is drawn first, so surfaceFill lies under shapeDrawable; getShapeDrawable
        // depends on this order.
        Drawable[] background = {surfaceFill, shapeDrawable};
        // The insets are fixed into the InsetDrawable here, so new inset values take effect only
        // through another updateBackground.
        this.rippleDrawable = new RippleDrawable(rippleTintList, new InsetDrawable(new LayerDrawable(background), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom), this.outlineDrawable);
        button.setInternalBackground(this.rippleDrawable);

        // 设置高度
        f_2 shapeDrawableHigh = getShapeDrawable(false);
        // Looked up through the installed ripple. It is given elevation and the button's current
        // drawable state so that it matches states such as pressed.
        if (shapeDrawableHigh != null) {
            shapeDrawableHigh.m(elevation);
            shapeDrawableHigh.setState(button.getDrawableState());
        }
    }

    /**
     * 同步两层形状的描边宽度和颜色。
     */
    public void updateStroke() {
        // 获取形状
        f_2 shapeDrawable = getShapeDrawable(false);
        f_2 surfaceFill = getShapeDrawable(true);
        // There is nothing to update before updateBackground has built the layers.
        if (shapeDrawable == null) {
            return;
        }

        // 应用更改
        shapeDrawable.d.k = strokeWidth;
        shapeDrawable.invalidateSelf();
        f_2.b_2 shapeState = shapeDrawable.d;
        if (shapeState.d != strokeColor) {
            shapeState.d = strokeColor;
            shapeDrawable.onStateChange(shapeDrawable.getState());
        }
        // The surface stroke is recomputed from useSurfaceColor, so changing that flag takes
        // effect here without rebuilding the background.
        if (surfaceFill != null) {
            int surfaceColor = useSurfaceColor ? k1_2.j(R.attr.colorSurface, button) : 0;
            surfaceFill.d.k = strokeWidth;
            surfaceFill.invalidateSelf();
            ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
            f_2.b_2 surfaceState = surfaceFill.d;
            if (surfaceState.d != surfaceStroke) {
                surfaceState.d = surfaceStroke;
                surfaceFill.onStateChange(surfaceFill.getState());
            }
        }
    }
}

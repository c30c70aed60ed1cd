/*
 * onMeasure derives the height from the available width. All three constructors chain to the
 * three-argument one with default style 0.
 */
package com.elrenix.mobile.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that sets its height to exactly 1.5× the measured width,
 * producing a 2:3 portrait aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    public AspectRatioFrameLayout(Context context) {
        this(context, null, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero width, for example from an unspecified spec, uses normal measurement, so the view
        // is not forced to zero height.
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // A width of 400 gives a height of 600. The cast truncates, so a width of 401 gives 601
        // instead of 601.5.
        int height = (int) (width * 1.5);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // The width spec is passed on unchanged, and the exact height spec makes the frame and its
        // children measure against the derived height.
        super.onMeasure(widthMeasureSpec, exactHeight);
    }
}

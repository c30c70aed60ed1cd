/*
 * Text view that runs a line-height lookup when the textAppearanceLineHeightEnabled check passes.
 * It looks in the view's own attributes first and, only if none is found there, in its
 * textAppearance style, applying the size found there. setTextAppearance repeats the style lookup,
 * and readLineHeight is the shared helper that turns TypedArray entries into pixel sizes.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.elrenix.mobile.R;

import o.d0_2;

/**
 * 支持通过 `lineHeight` 样式属性设置行间距的 TextView。
 *
 * 仅当主题启用 textAppearanceLineHeightEnabled 时生效。
 */
public final class LineHeightTextView extends d0_2 {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        super(c4.a_2.a(context, attrs, android.R.attr.textViewStyle, 0), attrs, android.R.attr.textViewStyle);
        Context themedContext = getContext();

        if (s3.b_2.b(themedContext, R.attr.textAppearanceLineHeightEnabled, true) ) {
            Resources.Theme theme = themedContext.getTheme();

            int[] attrIds = t2.a_2.y;

            TypedArray viewAttrs = theme.obtainStyledAttributes(attrs, attrIds, android.R.attr.textViewStyle, 0);
            // Indices 1 and 2 are tried in order; -1 means neither held a dimension.
            int themeLineHeight = readLineHeight(themedContext, viewAttrs, 1, 2);
            viewAttrs.recycle();
            // 视图属性中没有行高时，才从其 textAppearance 样式中读取。
            if (themeLineHeight == -1) {
                // Obtained again because viewAttrs has already been recycled.
                TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, attrIds, android.R.attr.textViewStyle, 0);
                // Index 0 names the textAppearance style; it is -1 when none is set, which skips
                // the lookup.
                int resourceId = styledAttrs.getResourceId(0, -1);
                styledAttrs.recycle();
                if (resourceId != -1) {
                    TypedArray appearance = theme.obtainStyledAttributes(resourceId, t2.a_2.x);
                    int appearanceLineHeight = readLineHeight(getContext(), appearance, 1, 2);
                    appearance.recycle();
                    if (appearanceLineHeight >= 0) {
                        setLineHeight(appearanceLineHeight);
                    }
                }
            }
        }
    }

    // 依次读取给定属性，直到得到有效尺寸；属性引用会先经主题解析。
    public static int readLineHeight(Context context, TypedArray a, int... attrs) {
        int lineHeight = -1;

        // Stops at the first non-negative size. With attrs 1 and 2 and index 1 unset, index 2's
        // size is returned; with both unset, the result is -1.
        for (int i = 0; i < attrs.length && lineHeight < 0; i++) {
            int attr = attrs[i];
            TypedValue typedValue = new TypedValue();
            // A TYPE_ATTRIBUTE value keeps the referenced attribute id in data, so it is resolved
            // through the theme instead of reading the raw reference.
            if (a.getValue(attr, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray a2 = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                lineHeight = a2.getDimensionPixelSize(0, -1);
                a2.recycle();
            } else {
                lineHeight = a.getDimensionPixelSize(attr, -1);
            }
        }

        return lineHeight;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        if (s3.b_2.b(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            // 处理样式属性
            int[] appearanceAttrIds = t2.a_2.x;

            TypedArray appearance = context.getTheme().obtainStyledAttributes(resId, appearanceAttrIds);
            int style = readLineHeight(getContext(), appearance, 1, 2);
            appearance.recycle();
            // A negative result leaves whatever line height super.setTextAppearance set.
            if (style >= 0) {
                setLineHeight(style);
            }
        }
    }
}

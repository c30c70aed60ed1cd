/*
 * Builds the horizontal row that sits at the start of a TextInputLayout and holds a checkable
 * start icon followed by prefix text. The constructor reads the styled attributes by index,
 * reading tint before the drawable so the first icon is tinted, then sizes the icon and configures
 * the prefix view. The row's own visibility is derived from the icon and prefix states in
 * updateVisibility. The prefix padding is copied from the parent's edit text whenever the icon
 * toggles and after every measure. getStartPrefixWidth sums the icon's measured width and the
 * start paddings.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parse.TintModeParser;
import app.util.LayoutUtils;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.elrenix.mobile.R;

import view.d0_2;

import view.MarginHelper;

import widget.PrefixTextView;
import widget.TypedAttributes;

/**
 * The only constructor takes a TextInputLayout and its attributes, so the view can't be inflated
 * from XML, which is what this lint check would flag.
 */
@SuppressLint("ViewConstructor")
public final class StartIconLayout extends LinearLayout {

    public final TextInputLayout textInputLayout;
    public final CheckableImageButton startIconView;
    /**
     * Starts at 0; the constructor only resizes the icon when the styled size differs from this
     * value.
     */
    public int startIconSize;
    public ImageView.ScaleType startIconScaleType;
    public View.OnLongClickListener startIconLongClickListener;
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;
    public final PrefixTextView prefixTextView;
    /**
     * Kept null for empty text so updateVisibility treats empty and absent alike.
     */
    public CharSequence prefixText;
    /**
     * While true, updateVisibility hides the prefix even when prefix text is set.
     */
    public boolean hintExpanded;

    public StartIconLayout(TextInputLayout parent, TypedAttributes a) {
        super(parent.getContext());
        this.textInputLayout = parent;
        // Starts hidden; updateVisibility at the end of the constructor settles the real state.
        setVisibility(GONE);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.START));

        // Create the icon layout.
        startIconView =
                (CheckableImageButton)
                        LayoutInflater.from(getContext())
                                .inflate(R.layout.design_text_input_start_icon, this, false);

        prefixTextView = new PrefixTextView(getContext(), null);

        if (LayoutUtils.isRtl(getContext())) {
            MarginHelper.setMarginEnd(
                    (ViewGroup.MarginLayoutParams) startIconView.getLayoutParams(), 0);
        }

        // The field is still null here, so this sequence just clears the click and long-click
        // listeners on the freshly inflated icon; setStartIconDrawable repeats it when a listener
        // may be set.
        View.OnLongClickListener savedOnLongClickListener = startIconLongClickListener;
        startIconView.setOnClickListener(null);
        CompletedFailure.setIconClickListener(startIconView, savedOnLongClickListener);
        startIconLongClickListener = null;

        startIconView.setOnLongClickListener(null);
        CompletedFailure.setIconClickListener(startIconView, null);

        TypedArray array = a.typedArray;
        // Tint list and mode are read before the drawable so setStartIconDrawable can apply them
        // on its first call.
        if (array.hasValue(69)) {
            startIconTintList =
                    LayoutUtils.getColorStateList(getContext(), a, 69);
        }

        if (array.hasValue(70)) {
            startIconTintMode =
                    TintModeParser.parse(
                            array.getInt(70, -1), null);
        }

        if (array.hasValue(66)) {
            setStartIconDrawable(a.getDrawable(66));
            if (array.hasValue(65)) {
                CharSequence contentDescription = array.getText(65);
                // The reference comparison skips the setter only when the very same object is
                // already set.
                if (startIconView.getContentDescription() != contentDescription) {
                    startIconView.setContentDescription(contentDescription);
                }
            }
            // Checkable defaults to true and is applied only when a drawable attribute is present.
            startIconView.setCheckable(array.getBoolean(64, true));
        }

        // Falls back to the minimum touch target dimension; a negative styled size is rejected
        // below.
        int startIconSize =
                array.getDimensionPixelSize(
                        67,
                        getResources()
                                .getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
        if (startIconSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }
        // Because the field starts at 0, a styled size of 0 leaves the icon's minimum width and
        // height untouched.
        if (startIconSize != this.startIconSize) {
            this.startIconSize = startIconSize;
            startIconView.setMinimumWidth(startIconSize);
            startIconView.setMinimumHeight(startIconSize);
        }
        if (array.hasValue(68)) {
            startIconView.setScaleType(
                    startIconScaleType = CompletedFailure.toScaleType(array.getInt(68, -1)));
        }

        // Set-up prefix view
        prefixTextView.setVisibility(GONE);
        prefixTextView.setId(R.id.textinput_prefix_text);
        prefixTextView.setLayoutParams(
                new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A polite live region lets accessibility services announce prefix changes without
        // interrupting current speech.
        d0_2.LiveRegionSupport.setAccessibilityLiveRegion(
                prefixTextView, View.ACCESSIBILITY_LIVE_REGION_POLITE);
        prefixTextView.setTextAppearance(array.getResourceId(60, 0));
        if (array.hasValue(61)) {
            prefixTextView.setTextColor(a.getColor(61));
        }
        CharSequence prefixText = array.getText(59);
        // The view still receives the raw text, but the field stores null for an empty value; e.g.
        // "" gives a null field and, with the icon gone, a GONE row.
        this.prefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;
        prefixTextView.setText(prefixText);
        updateVisibility();

        addView(startIconView);
        addView(prefixTextView);
    }

    /**
     * Uses measured values, so it is meaningful only after a measure pass; e.g. a visible 48 px
     * icon with a 0 end margin, row start padding 0 and prefix start padding 16 gives 64, while a
     * GONE icon contributes 0.
     */
    public int getStartPrefixWidth() {
        int startIconWidth = 0;

        if (startIconView.getVisibility() == VISIBLE) {
            startIconWidth = startIconView.getMeasuredWidth()
                    + MarginHelper.getMarginEnd(
                            (ViewGroup.MarginLayoutParams) startIconView.getLayoutParams());
        }

        int prefixStartPadding = d0_2.PaddingSupport.getPaddingStart(this);
        int prefixEndPadding = d0_2.PaddingSupport.getPaddingStart(prefixTextView);

        return prefixStartPadding + prefixEndPadding + startIconWidth;
    }

    public void setStartIconDrawable(Drawable startIconDrawable) {
        CheckableImageButton icon = this.startIconView;
        icon.setImageDrawable(startIconDrawable);
        if (startIconDrawable != null) {
            CompletedFailure.applyIconTint(
                    textInputLayout,
                    icon,
                    startIconTintList,
                    startIconTintMode);
            setStartIconVisible(true);
            CompletedFailure.applyIconColor(
                    textInputLayout, icon, startIconTintList);
        } else {
            setStartIconVisible(false);
            // Clearing mirrors the constructor: the saved long-click listener is passed to
            // CompletedFailure.setIconClickListener before the field is nulled, then both
            // listeners and any content description are removed.
            View.OnLongClickListener savedOnLongClickListener = startIconLongClickListener;
            icon.setOnClickListener(null);
            CompletedFailure.setIconClickListener(icon, savedOnLongClickListener);
            startIconLongClickListener = null;
            icon.setOnLongClickListener(null);
            CompletedFailure.setIconClickListener(icon, null);
            if (icon.getContentDescription() != null) {
                icon.setContentDescription(null);
            }
        }
    }

    public void setStartIconVisible(boolean visible) {
        // Acts only on a real change, so repeated calls don't redo padding or visibility.
        if ((startIconView.getVisibility() == VISIBLE) != visible) {
            startIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    public void updatePrefixPadding() {
        TextView editText = this.textInputLayout.g;
        // Without an edit text there is no padding to copy, so the prefix keeps its current
        // padding.
        if (editText == null) {
            // No edit text yet
            return;
        }
        int prefixPaddingStart;
        // When the icon is shown it already precedes the prefix, so the prefix gets no start
        // padding; otherwise it takes the edit text's start padding. Top and bottom follow the
        // edit text's compound padding and the end uses a fixed dimension.
        if (startIconView.getVisibility() == VISIBLE) {
            prefixPaddingStart = 0;
        } else {
            prefixPaddingStart = d0_2.PaddingSupport.getPaddingStart(editText);
        }
        int prefixPaddingTop = editText.getCompoundPaddingTop();
        int prefixPaddingEnd =
                getContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding);
        int prefixPaddingBottom = editText.getCompoundPaddingBottom();

        d0_2.PaddingSupport.setPaddingRelative(
                prefixTextView,
                prefixPaddingStart,
                prefixPaddingTop,
                prefixPaddingEnd,
                prefixPaddingBottom);
    }

    public void updateVisibility() {
        // E.g. prefix "$" with the hint collapsed and the icon gone gives a visible prefix and a
        // VISIBLE row; expanding the hint makes both GONE.
        final boolean prefixVisible = prefixText != null && !hintExpanded;
        final int visibility =
                (startIconView.getVisibility() == VISIBLE || prefixVisible)
                        ? VISIBLE
                        : GONE;
        setVisibility(visibility);
        prefixTextView.setVisibility(prefixVisible ? VISIBLE : GONE);
        textInputLayout.q();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed after each measure so the prefix padding follows the edit text's current
        // padding.
        updatePrefixPadding();
    }
}

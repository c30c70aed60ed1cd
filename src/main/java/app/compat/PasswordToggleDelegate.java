/*
 * Provides the password-toggle behaviour for a text field's end icon: it picks the eye drawable or
 * a nonzero custom resource, and reports a fixed content description and an always-enabled icon.
 * It keeps the attached EditText so the masking state can be read from it and forced onto its
 * transformation method. With no EditText attached the masking methods do nothing.
 */
package app.compat;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import app.compat.p_2;

import com.google.android.material.datepicker.r_2;
import com.google.android.material.textfield.a_2;
import com.elrenix.mobile.R;

public final class PasswordToggleDelegate extends p_2 {
    public EditText editText;

    public int iconResId;
    public final r_2 iconClickListener = new r_2(3, this);

    public PasswordToggleDelegate(a_2 endLayout, int customEndIconResId) {
        super(endLayout);
        iconResId = R.drawable.design_password_eye;
        // Zero stands for no custom icon, so the default eye drawable is kept.
        if (customEndIconResId != 0) {
            iconResId = customEndIconResId;
        }
    }

    @Override
    public void onEditTextAttached() {
        updateIconState();
    }

    @Override
    public int getIconContentDescription() {
        return R.string.password_toggle_content_description;
    }

    @Override
    public int getIconDrawableResId() {
        return iconResId;
    }

    @Override
    public View.OnClickListener getOnIconClickListener() {
        return iconClickListener;
    }

    @Override
    public boolean isIconEnabled() {
        return true;
    }

    @Override
    public boolean isPasswordVisible() {
        // Visible means not masked, so this is also true when no EditText is attached yet.
        return !(editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Override
    public void attachEditText(EditText editText) {
        this.editText = editText;
        updateIconState();
    }

    @Override
    public void hidePasswordIfNeeded() {
        // Masks only when the raw input type equals one of these four variation constants exactly;
        // any other value, or a missing EditText, leaves the text as it is.
        if (editText != null &&
                (editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void hidePassword() {
        // Unlike hidePasswordIfNeeded, this masks whatever the input type is.
        if (editText != null) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}

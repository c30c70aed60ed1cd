/*
 * Keeps an activation code field formatted as the user types by normalizing the raw text,
 * formatting it back with dashes and restoring the cursor after the same count of non-dash
 * characters. beforeTextChanged records in the activity's dashDeleted flag whether the edit
 * removed a single dash. afterTextChanged then drops the code character before that dash, so
 * backspace over a dash still shortens the code. The activity's isFormatting flag is raised while
 * the watcher rewrites the text itself, so the nested callback returns at once. It also enables
 * the activate button only for a 12-character normalized code and hides status output once any
 * code is present.
 */
package app.activation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import com.elrenix.mobile.ui.activation.ActivationActivity;

import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;

public final class ActivationCodeWatcher implements TextWatcher {
    public final ActivationActivity this$0;

    public ActivationCodeWatcher(ActivationActivity activationActivity) {
        this.this$0 = activationActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean z;
        ActivationActivity activationActivity = this.this$0;
        // Returns at once during the watcher's own replace call, which would otherwise re-enter
        // this method.
        if (activationActivity.isFormatting || editable == null) {
            return;
        }
        String obj = editable.toString();
        TextView textView = activationActivity.activationCodeInput;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activationCodeInput");
            throw null;
        }
        // The cursor is read from the text as the user left it, before any rewrite moves it.
        int selectionStart = textView.getSelectionStart();
        String normalizeActivationCode = ActivationActivity.normalizeActivationCode(obj);
        if (activationActivity.dashDeleted && normalizeActivationCode.length() > 0) {
            // Count the code characters (dashes excluded) in front of the cursor
            IntProgression range = RangesKt.until(0, RangesKt.coerceIn(selectionStart, 0, obj.length()));
            int length;
            if (range instanceof Collection && ((Collection) range).isEmpty()) {
                length = 0;
            } else {
                IntIterator iterator = range.iterator();
                length = 0;
                while (iterator.hasNext()) {
                    if (obj.charAt(iterator.nextInt()) != '-' && ++length < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            // Deleting a dash removes the code character before it instead
            if (1 <= length && length <= normalizeActivationCode.length()) {
                // Example: after the dash in ABCD-EF is deleted the text is ABCDEF with the cursor
                // at 4, so four code characters precede it, start is 3 and the result drops D,
                // giving ABCEF, assuming normalization keeps these letters as they are.
                int start = length - 1;
                if (length < start) {
                    throw new IndexOutOfBoundsException("End index (" + length + ") is less than start index ("
                            + start + ").");
                }
                CharSequence sequence;
                if (length == start) {
                    sequence = normalizeActivationCode.subSequence(0, normalizeActivationCode.length());
                } else {
                    StringBuilder builder = new StringBuilder(normalizeActivationCode.length() - (length - start));
                    builder.append(normalizeActivationCode, 0, start);
                    builder.append(normalizeActivationCode, length, normalizeActivationCode.length());
                    sequence = builder;
                }
                normalizeActivationCode = sequence.toString();
            }
        }
        // Cleared on every pass, so a dash deletion affects only the edit that immediately
        // followed it.
        activationActivity.dashDeleted = false;
        String formatActivationCode = ActivationActivity.formatActivationCode(normalizeActivationCode);
        // Text already in its formatted form is left alone, which avoids an extra replace and
        // cursor jump.
        if (!Intrinsics.areEqual(formatActivationCode, obj)) {
            activationActivity.isFormatting = true;
            editable.replace(0, editable.length(), formatActivationCode);
            // Counting uses obj, the text from before the replacement, because the editable now
            // holds the formatted value.
            IntProgression range2 = RangesKt.until(0, RangesKt.coerceIn(selectionStart, 0, obj.length()));
            int length2;
            if (range2 instanceof Collection && ((Collection) range2).isEmpty()) {
                length2 = 0;
            } else {
                IntIterator iterator2 = range2.iterator();
                length2 = 0;
                while (iterator2.hasNext()) {
                    if (obj.charAt(iterator2.nextInt()) != '-' && ++length2 < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            // Place the cursor after the same number of code characters in the formatted text
            int length3;
            // Example: in ABCD-EF, three code characters before the cursor give index 3, five skip
            // the dash and give 6 just after E, and a count beyond the last character puts the
            // cursor at the end.
            if (length2 != 0) {
                int formattedLength = formatActivationCode.length();
                int i = 0;
                int count = 0;
                while (true) {
                    if (i >= formattedLength) {
                        length3 = formatActivationCode.length();
                        break;
                    }
                    if (formatActivationCode.charAt(i) != '-' && ++count == length2) {
                        length3 = i + 1;
                        break;
                    }
                    i++;
                }
            } else {
                length3 = 0;
            }
            // The clamp keeps setSelection within the new text's bounds.
            int g03 = RangesKt.coerceIn(length3, 0, formatActivationCode.length());
            EditText editText = activationActivity.activationCodeInput;
            if (editText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activationCodeInput");
                throw null;
            }
            editText.setSelection(g03);
            // The flag is lowered only after the cursor is placed, so handling resumes with the
            // next user edit.
            activationActivity.isFormatting = false;
        }
        View view = activationActivity.activateButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activateButton");
            throw null;
        }
        // Activation needs exactly 12 normalized characters, with dashes not counted.
        if (normalizeActivationCode.length() != 12) {
            z = false;
        } else {
            z = true;
        }
        view.setEnabled(z);
        // Any non-empty input clears a previously shown status or dialog.
        if (normalizeActivationCode.length() > 0) {
            activationActivity.hideStatusAndDialog();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        boolean z = false;
        // A dash deletion is one character removed with nothing inserted, where that character is
        // '-'; for example, backspace on the dash in ABCD-EF gives start 4, count 1 and after 0.
        if (charSequence != null && i2 == 1 && i3 == 0 && i >= 0 && i < charSequence.length() && charSequence.charAt(i) == '-') {
            z = true;
        }
        this.this$0.dashDeleted = z;
    }

    /**
     * No work is done here, because the other two callbacks cover the whole edit.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}

/*
 * Handles keyboard editor actions for two screens, chosen by kind. Kind 0 submits the activation
 * code on Done once it normalizes to 12 characters; any other kind runs the FilterDialog search on
 * Search and hides the keyboard. The boolean result tells the framework whether the action was
 * consumed, and unconsumed actions return false so default keyboard behavior proceeds.
 */
package app.activation;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import com.elrenix.mobile.ui.vod.FilterDialog;
import kotlin.jvm.internal.Intrinsics;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int kind = this.kind;
        // Starts as true and is returned unchanged when an action is consumed; each path that
        // ignores the action returns false instead.
        boolean handled = true;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ActivationActivity activity = (ActivationActivity) target;
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppCompatEditText input = activity.activationCodeInput;
                    if (input == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activationCodeInput");
                        throw null;
                    }
                    CharSequence text = input.getText();
                    // Submit only once a full 12-character code is entered
                    if (ActivationActivity.normalizeCode(text == null ? "" : text).length() == 12) {
                        activity.submitActivation();
                        return handled;
                    }
                }
                // Reached for any action other than Done, and for codes that are not yet complete.
                return false;
            }
            default: {
                FilterDialog dialog = (FilterDialog) target;
                int defaultIndex = FilterDialog.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Removes any search still queued on searchHandler, so it does not run again
                    // after this explicit search.
                    Runnable pendingSearch = dialog.pendingSearch;
                    if (pendingSearch != null) {
                        dialog.searchHandler.removeCallbacks(pendingSearch);
                    }
                    EditText searchEdit = dialog.searchEdit;
                    if (searchEdit == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("searchEdit");
                        throw null;
                    }
                    dialog.performSearch(searchEdit.getText().toString());
                    // requireContext throws if the dialog is no longer attached to a context.
                    Context context = dialog.requireContext();
                    InputMethodManager manager = ContextCompat.getSystemService(context, InputMethodManager.class);
                    if (manager != null) {
                        View searchView = dialog.searchEdit;
                        if (searchView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("searchEdit");
                            throw null;
                        }
                        // Hides the keyboard after searching; if no InputMethodManager is
                        // available, this step is skipped.
                        manager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        }
    }
}

/*
 * Handles the confirm click in the takeover dialog. It disables the button against repeat taps,
 * tracks repeat takeovers of the same code, dismisses the dialog and launches a fresh activation
 * coroutine for the formatted code. It compares the code with the one stored in preferences to
 * choose the flag passed to ActivateCoroutine. Before launching, it cancels any running activation
 * job and sets the view-model state to Loading.
 */
package app.activation;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.data.models.ActivationResult;
import com.elrenix.mobile.ui.activation.ActivationActivity;

import app.session.ActivationPreferences;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import androidx.lifecycle.ViewModelKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class TakeoverClickListener implements View.OnClickListener {
    public final TextView view;
    public final String rawCode;
    public final ActivationActivity activity;
    public final Dialog dialog;

    public TakeoverClickListener(TextView textView, String str, ActivationActivity activationActivity, Dialog dialog) {
        this.view = textView;
        this.rawCode = str;
        this.activity = activationActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = ActivationActivity.takeoverRepeatCount;
        TextView textView = this.view;
        Intrinsics.checkNotNullParameter(textView, "$this_apply");
        String str = this.rawCode;
        Intrinsics.checkNotNullParameter(str, "$rawCode");
        ActivationActivity activationActivity = this.activity;
        Intrinsics.checkNotNullParameter(activationActivity, "this$0");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        textView.setEnabled(false);
        String str2 = ActivationActivity.lastTakeoverCode;
        // The repeat counter resets only when the code changes, compared ignoring case so abc and
        // ABC count as one code; both static fields are shared across activity instances.
        if (!StringsKt.equals(str, str2, true)) {
            ActivationActivity.takeoverRepeatCount = 0;
            ActivationActivity.lastTakeoverCode = str;
        }
        activationActivity.takeoverRequestPending = true;
        Log.w("ShowBoxActivation", "takeover_requested");
        activationActivity.errorWasDismissed = false;
        dialog.dismiss();
        String formatActivationCode = ActivationActivity.formatActivationCode(str);
        ActivationPreferences activationPreferences = activationActivity.activationPreferences;
        if (activationPreferences != null) {
            String activationCode = activationPreferences.getActivationCode();
            // A missing stored code counts as empty, which makes sameAsStored false.
            if (activationCode == null) {
                activationCode = "";
            }
            boolean z = true;
            String normalizeActivationCode = ActivationActivity.normalizeActivationCode(activationCode);
            // sameAsStored is true only for a non-empty stored code that equals the tapped code
            // ignoring case, so an empty stored code gives false.
            boolean z2 = normalizeActivationCode.length() <= 0 ? false : z;
            if (z2) {
                if (!StringsKt.equals(normalizeActivationCode, str, true)) {
                    z = false;
                }
                z2 = z;
            }
            Timber.d("takeover firing \u2014 sameAsStored=" + z2);
            ActivationViewModel activationViewModel = activationActivity.getActivationViewModel();
            // The inverse goes to ActivateCoroutine, so a different or missing stored code sets
            // that flag to true.
            boolean z3 = !z2;
            Job job = activationViewModel.activationJob;
            // The earlier activation is cancelled before the new one starts, so both are not left
            // running side by side.
            if (job != null) {
                job.cancel(null);
            }
            // State becomes Loading before launch, so observers see it without waiting for the
            // coroutine.
            activationViewModel.state.setValue(ActivationResult.Loading.INSTANCE);
            activationViewModel.activationJob = BuildersKt.launch(ViewModelKt.getViewModelScope(activationViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new ActivateCoroutine(activationViewModel, formatActivationCode, z3, null));
            return;
        }
        // Reached only when activationPreferences was never set, which raises an
        // uninitialized-property error.
        Intrinsics.throwUninitializedPropertyAccessException("activationPreferences");
        throw null;
    }
}

/*
 * Handles the Back key on an activation error dialog. It cancels the activity's silent retry and
 * countdown, sets errorWasDismissed, and dismisses the dialog. The next Error result then consumes
 * that flag and returns to the stored panel or the code input instead of opening another dialog.
 */
package app.activation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    public final ActivationActivity $activity;
    public final Dialog $dialog;

    public BackKeyDismissListener(ActivationActivity activationActivity, Dialog dialog) {
        this.$activity = activationActivity;
        this.$dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        ActivationActivity activationActivity = this.$activity;
        final Dialog dialog = this.$dialog;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        activationActivity.cancelSilentRetry();
        activationActivity.cancelCountdown();
        activationActivity.errorWasDismissed = true;
        dialog.dismiss();
        return true;
    }
}

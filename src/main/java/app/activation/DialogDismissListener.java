/*
 * When a dialog is dismissed, clears the activity's activeDialog only if it still holds that same
 * dialog. It then stores the dismissal time from the elapsed-realtime clock, which keeps counting
 * through sleep and is unaffected by wall-clock changes.
 */
package app.activation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ActivationActivity $activity;
    public final Dialog $dialog;

    public DialogDismissListener(ActivationActivity activationActivity, Dialog dialog) {
        this.$activity = activationActivity;
        this.$dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ActivationActivity activationActivity = this.$activity;
        Dialog dialog = this.$dialog;
        // The identity check keeps a newer dialog, already stored in activeDialog, from being
        // cleared when an older one closes.
        if (activationActivity.activeDialog == dialog) {
            activationActivity.activeDialog = null;
        }
        activationActivity.dismissedAtMillis = SystemClock.elapsedRealtime();
    }
}

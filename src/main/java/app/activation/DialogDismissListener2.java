/*
 * Dismiss handler for activation dialogs, with kind choosing its behavior. Kinds 0 and 1 clear the
 * activity's activeDialog only if it still points at this dialog, then record the dismissal time.
 * Any other kind clears activeDialog unconditionally, records the time and runs a supplied
 * callback. The target field holds a Dialog for kinds 0 and 1 and a Function0 otherwise.
 */
package app.activation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    // 0 and 1: clear the matching active dialog, otherwise: run the dismiss callback
    public final int kind;
    public final ActivationActivity activity;
    public final Object target;

    public DialogDismissListener2(ActivationActivity activationActivity, Object obj, int i) {
        this.kind = i;
        this.activity = activationActivity;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int kind = this.kind;
        ActivationActivity activationActivity = this.activity;
        Object obj = this.target;
        switch (kind) {
            case 0:
                Dialog dialog = (Dialog) obj;
                int i = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activationActivity, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // The identity check keeps a newer dialog that replaced this one from being
                // cleared when this older one is dismissed.
                if (activationActivity.activeDialog == dialog) {
                    activationActivity.activeDialog = null;
                }
                // elapsedRealtime keeps counting through deep sleep and is not affected by
                // wall-clock changes, so later interval checks stay consistent.
                activationActivity.dismissedAtMillis = SystemClock.elapsedRealtime();
                return;
            case 1:
                Dialog dialog2 = (Dialog) obj;
                int i2 = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activationActivity, "this$0");
                Intrinsics.checkNotNullParameter(dialog2, "$dialog");
                if (activationActivity.activeDialog == dialog2) {
                    activationActivity.activeDialog = null;
                }
                activationActivity.dismissedAtMillis = SystemClock.elapsedRealtime();
                return;
            default:
                Function0 onDismiss = (Function0) obj;
                int i3 = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activationActivity, "this$0");
                Intrinsics.checkNotNullParameter(onDismiss, "$onDismiss");
                // activeDialog is cleared before the callback, so a dialog opened by the callback
                // is not wiped afterward.
                activationActivity.activeDialog = null;
                activationActivity.dismissedAtMillis = SystemClock.elapsedRealtime();
                onDismiss.invoke();
                return;
        }
    }
}

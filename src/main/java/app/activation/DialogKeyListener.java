/*
 * Key handler for activation dialogs that reacts only to key code 4, which is
 * KeyEvent.KEYCODE_BACK. Kind 0 cancels on key release, while any other kind logs and runs the
 * back action on whichever back event arrives first. Returning true consumes the back key, so the
 * dialog's own back handling does not also run.
 */
package app.activation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    // 0: cancel on back key release, otherwise: back action on any back key event
    public final int kind;
    public final Dialog dialog;
    public final Function0 action;

    public DialogKeyListener(Dialog dialog, Function0 action, int i) {
        this.kind = i;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        int kind = this.kind;
        boolean z = false;
        Function0 action = this.action;
        Dialog dialog = this.dialog;
        switch (kind) {
            case 0:
                int i2 = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(action, "$onCancel");
                // Any other key returns false and passes through to the dialog.
                if (i == 4) {
                    // Cancel fires once on release, yet the down event is still consumed.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        action.invoke();
                    }
                    z = true;
                }
                return z;
            default:
                int i3 = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(action, "$onBack");
                // Unlike kind 0, this path does not wait for release, so it can fire on the key
                // press itself.
                if (i == 4) {
                    Log.w("ShowBoxActivation", "cant_connect_back source=hardware");
                    dialog.dismiss();
                    action.invoke();
                    z = true;
                }
                return z;
        }
    }
}

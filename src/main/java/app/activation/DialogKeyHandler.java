/*
 * Closes the given dialog when Back is pressed and consumes that key. Every other key returns
 * false, so the dialog's default key handling runs.
 */
package app.activation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;

public final class DialogKeyHandler implements DialogInterface.OnKeyListener {
    /**
     * The dialog dismissed on Back. It is the one supplied at construction, not the
     * DialogInterface argument passed to onKey.
     */
    public final Dialog dialog;

    public DialogKeyHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        int repeatCount = ActivationActivity.takeoverRepeatCount;
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}

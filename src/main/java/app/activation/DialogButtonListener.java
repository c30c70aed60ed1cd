/*
 * Click handler shared by two dialog buttons, with kind choosing the role. Kind 0 acts as cancel,
 * and any other kind acts as back and logs a warning first. Both paths dismiss the dialog before
 * invoking the stored action.
 */
package app.activation;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class DialogButtonListener implements View.OnClickListener {
    // 0: cancel button, otherwise: back button
    public final int kind;
    public final Dialog dialog;
    public final Function0 action;

    public DialogButtonListener(Dialog dialog, Function0 action, int i) {
        this.kind = i;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Function0 action = this.action;
        Dialog dialog = this.dialog;
        switch (kind) {
            case 0:
                int i = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(action, "$onCancel");
                dialog.dismiss();
                action.invoke();
                return;
            default:
                int i2 = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(action, "$onBack");
                // The log marks this back action as coming from the on-screen button, as opposed
                // to the hardware-key path in the key listener.
                Log.w("ShowBoxActivation", "cant_connect_back source=button");
                dialog.dismiss();
                // The action runs after dismiss, with the dialog already closing.
                action.invoke();
                return;
        }
    }
}

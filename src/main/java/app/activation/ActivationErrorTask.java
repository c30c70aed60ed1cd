/*
 * Runs a follow-up step on the activation screen, chosen by kind. Kind 0 shows the invalid-code
 * error dialog with NoOpAction.INSTANCE as its action. Kind 1 and any other value unlock input by
 * clearing inputLocked.
 */
package app.activation;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ActivationErrorTask implements Runnable {
    public final int kind;
    public final ActivationActivity activity;

    public ActivationErrorTask(ActivationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        ActivationActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String string = activity.getString(R.string.activation_error_invalid);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                activity.showErrorDialog(string, NoOpAction.INSTANCE);
                return;
            }
            case 1: {
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Kind 1 and the default branch behave the same: both only unlock input and show
                // nothing.
                activity.inputLocked = false;
                return;
            }
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.inputLocked = false;
                return;
        }
    }
}

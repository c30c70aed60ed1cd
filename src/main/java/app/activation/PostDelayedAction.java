/*
 * Callback that posts an ActivationErrorTask, built with argument 2, to the activity's main
 * handler to run 300 ms later instead of immediately.
 */
package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PostDelayedAction extends Lambda implements Function0 {
    public final ActivationActivity this$0;

    public PostDelayedAction(ActivationActivity activationActivity) {
        super(0);
        this.this$0 = activationActivity;
    }

    @Override
    public final Object invoke() {
        ActivationActivity activationActivity = this.this$0;
        activationActivity.mainHandler.postDelayed(new ActivationErrorTask(activationActivity, 2), 300L);
        return Unit.INSTANCE;
    }
}

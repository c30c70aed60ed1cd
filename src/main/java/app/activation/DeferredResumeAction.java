/*
 * Callback that goes on to the welcome screen if preloading has started, and otherwise only sets
 * the activity's preloadComplete flag.
 */
package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class DeferredResumeAction extends Lambda implements Function0 {
    public final ActivationActivity this$0;

    public DeferredResumeAction(ActivationActivity activationActivity) {
        super(0);
        this.this$0 = activationActivity;
    }

    @Override
    public final Object invoke() {
        ActivationActivity activationActivity = this.this$0;
        // The path depends on whether preloadStarted was already set when this callback runs.
        if (activationActivity.preloadStarted) {
            activationActivity.navigateToWelcome();
        } else {
            activationActivity.preloadComplete = true;
        }
        return Unit.INSTANCE;
    }
}

/*
 * Runs when a preload animation ends. If preloadStarted is already set, it navigates to the
 * welcome screen; otherwise it only records preloadComplete.
 */
package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ResumeCallback extends Lambda implements Function0 {
    public final ActivationActivity this$0;

    public ResumeCallback(ActivationActivity activationActivity) {
        super(0);
        this.this$0 = activationActivity;
    }

    @Override
    public final Object invoke() {
        proceed();
        return Unit.INSTANCE;
    }

    public final void proceed() {
        ActivationActivity activationActivity = this.this$0;
        // preloadStarted is set by PreloadStateObserver when the state becomes Idle or Error.
        if (activationActivity.preloadStarted) {
            activationActivity.navigateToWelcome();
        } else {
            activationActivity.preloadComplete = true;
        }
    }
}

package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class DeferredResumeAction extends f6.l_2 implements e6.a_2 {
    public final ActivationActivity this$0;

    public DeferredResumeAction(ActivationActivity activationActivity) {
        super(0);
        this.this$0 = activationActivity;
    }

    /**
     * If preload has started, go to welcome now. Otherwise only preloadComplete is set, and
     * navigation waits for whatever reads it later.
     */
    @Override
    public final Object invoke() {
        ActivationActivity activationActivity = this.this$0;
        if (activationActivity.preloadStarted) {
            activationActivity.navigateToWelcome();
        } else {
            activationActivity.preloadComplete = true;
        }
        return s5.k_2.a;
    }
}

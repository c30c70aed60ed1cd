package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ResumeCallback extends f6.l_2 implements e6.a_2 {
    public final ActivationActivity this$0;

    public ResumeCallback(ActivationActivity activationActivity) {
        super(0);
        this.this$0 = activationActivity;
    }

    @Override
    public final Object invoke() {
        proceed();
        return s5.k_2.a;
    }

    /**
     * Navigates only once PreloadStateObserver has set preloadStarted, on Idle or Error. Otherwise
     * it only records that the animation finished.
     */
    public final void proceed() {
        ActivationActivity activationActivity = this.this$0;
        if (activationActivity.preloadStarted) {
            activationActivity.navigateToWelcome();
        } else {
            activationActivity.preloadComplete = true;
        }
    }
}

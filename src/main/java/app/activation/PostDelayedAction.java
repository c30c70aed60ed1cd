package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class PostDelayedAction extends f6.l_2 implements e6.a_2 {
    public final ActivationActivity this$0;

    public PostDelayedAction(ActivationActivity activationActivity) {
        super(0);
        this.this$0 = activationActivity;
    }

    @Override
    public final Object invoke() {
        ActivationActivity activationActivity = this.this$0;
        // ActivationErrorTask runs on the main handler 300 ms later, not at once.
        activationActivity.mainHandler.postDelayed(new ActivationErrorTask(activationActivity, 2), 300L);
        return s5.k_2.a;
    }
}

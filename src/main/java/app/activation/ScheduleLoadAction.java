package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ScheduleLoadAction extends f6.l_2 implements e6.a_2 {
    public final double $delaySec;
    public final ActivationActivity this$0;

    public ScheduleLoadAction(ActivationActivity activationActivity, double delaySec) {
        super(0);
        this.this$0 = activationActivity;
        this.$delaySec = delaySec;
    }

    @Override
    public final Object invoke() {
        schedule();
        return s5.k_2.a;
    }

    public final void schedule() {
        // Seconds become milliseconds, and fractions of a millisecond are truncated: 1.5 gives
        // 1500 ms. Mask 4 makes the null label take its default.
        ActivationActivity.animatePreload$default(this.this$0, 95, (long) (1000L * this.$delaySec), null, new ResumeCallback(this.this$0), 4);
    }
}

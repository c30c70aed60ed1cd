/*
 * Animates preload progress to 95 over 1000 ms scaled by delaySec, passing null for the status
 * text, and runs ResumeCallback at the end. Example: a delaySec of 0.7 gives 700 ms, and the cast
 * to long drops any fraction of a millisecond.
 */
package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ScheduleLoadAction extends Lambda implements Function0 {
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
        return Unit.INSTANCE;
    }

    public final void schedule() {
        ActivationActivity.animatePreload$default(this.this$0, 95, (long) (1000L * this.$delaySec), null, new ResumeCallback(this.this$0), 4);
    }
}

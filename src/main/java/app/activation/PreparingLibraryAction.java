/*
 * One step in a chain of preload animation steps. It calls animatePreload with 60, a time of 800
 * ms scaled by the delay factor and the preparing-library status text. It passes a
 * ScheduleLoadAction built with the same factor as the step to run next.
 */
package app.activation;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PreparingLibraryAction extends Lambda implements Function0 {
    public final ActivationActivity this$0;
    public final double $delayFactor;

    public PreparingLibraryAction(ActivationActivity activationActivity, double d) {
        super(0);
        this.this$0 = activationActivity;
        this.$delayFactor = d;
    }

    @Override
    public final Object invoke() {
        double d = this.$delayFactor;
        ActivationActivity activationActivity = this.this$0;
        // The cast to long truncates, so a factor of 1.2345 gives 987 ms, and a factor of 0.5
        // gives 400 ms.
        activationActivity.animatePreload(60, (long) (800L * d), activationActivity.getString(R.string.activation_status_preparing_library), new ScheduleLoadAction(activationActivity, d));
        return Unit.INSTANCE;
    }
}

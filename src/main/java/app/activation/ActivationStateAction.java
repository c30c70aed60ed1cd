/*
 * A no-argument callback that sends the bound ActivationActivity to one of two screens chosen at
 * construction: only the stored activation, or the activation input. Unlike
 * ActivationContainerAction, it leaves errorWasDismissed and the stored container untouched.
 */
package app.activation;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ActivationStateAction extends Lambda implements Function0 {
    public final ActivationActivity activity;
    /**
     * Fixed per instance, so a given callback always opens the same screen.
     */
    public final boolean showStored;

    public ActivationStateAction(ActivationActivity activationActivity, boolean z) {
        super(0);
        this.showStored = z;
        this.activity = activationActivity;
    }

    @Override
    public final Object invoke() {
        boolean z = this.showStored;
        ActivationActivity activationActivity = this.activity;
        if (z) {
            int repeatCount = ActivationActivity.takeoverRepeatCount;
            activationActivity.showStoredActivationOnly();
        } else {
            int repeatCount = ActivationActivity.takeoverRepeatCount;
            activationActivity.showActivationInput();
        }
        return Unit.INSTANCE;
    }
}

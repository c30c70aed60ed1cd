/*
 * A no-argument callback that returns the bound ActivationActivity to its activation input screen,
 * with no branch and no flag change. It returns Unit so it fits wherever a Kotlin () -> Unit is
 * expected.
 */
package app.activation;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ActivationStopAction extends Lambda implements Function0 {
    public final ActivationActivity activity;

    public ActivationStopAction(ActivationActivity activationActivity) {
        super(0);
        this.activity = activationActivity;
    }

    @Override
    public final Object invoke() {
        ActivationActivity activationActivity = this.activity;
        int repeatCount = ActivationActivity.takeoverRepeatCount;
        activationActivity.showActivationInput();
        return Unit.INSTANCE;
    }
}

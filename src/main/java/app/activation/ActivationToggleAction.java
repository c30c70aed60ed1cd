/*
 * A no-argument callback that either retries the stored activation or submits a new activation on
 * the bound ActivationActivity.
 */
package app.activation;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ActivationToggleAction extends Lambda implements Function0 {
    public final ActivationActivity activity;
    /**
     * Chosen at construction: true calls retryStoredActivation and false calls submitActivation,
     * so each instance always takes the same path.
     */
    public final boolean retryStored;

    public ActivationToggleAction(ActivationActivity activationActivity, boolean z) {
        super(0);
        this.retryStored = z;
        this.activity = activationActivity;
    }

    @Override
    public final Object invoke() {
        boolean z = this.retryStored;
        ActivationActivity activationActivity = this.activity;
        if (z) {
            int repeatCount = ActivationActivity.takeoverRepeatCount;
            activationActivity.retryStoredActivation();
        } else {
            int repeatCount = ActivationActivity.takeoverRepeatCount;
            activationActivity.submitActivation();
        }
        return Unit.INSTANCE;
    }
}

/*
 * A no-argument callback that only sets errorWasDismissed on the bound ActivationActivity and
 * returns Unit, without showing or hiding any view.
 */
package app.activation;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ActivationReadyAction extends Lambda implements Function0 {
    public final ActivationActivity activity;

    public ActivationReadyAction(ActivationActivity activationActivity) {
        super(0);
        this.activity = activationActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.errorWasDismissed = true;
        return Unit.INSTANCE;
    }
}

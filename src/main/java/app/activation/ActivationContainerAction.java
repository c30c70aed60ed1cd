/*
 * A no-argument callback bound to an ActivationActivity. It marks the current error as dismissed,
 * then takes one of two paths fixed when it is built. With showStored true it shows only the
 * stored activation. Otherwise it hides the stored-activation container and opens the activation
 * input.
 */
package app.activation;

import android.view.View;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ActivationContainerAction extends Lambda implements Function0 {
    public final ActivationActivity activity;
    public final boolean showStored;

    public ActivationContainerAction(ActivationActivity activationActivity, boolean z) {
        super(0);
        this.activity = activationActivity;
        this.showStored = z;
    }

    @Override
    public final Object invoke() {
        ActivationActivity activationActivity = this.activity;
        // Set before either branch, so the flag is true whichever screen comes next.
        activationActivity.errorWasDismissed = true;
        if (showStored) {
            activationActivity.showStoredActivationOnly();
        } else {
            View view = activationActivity.storedActivationContainer;
            if (view == null) {
                // storedActivationContainer is a Kotlin late-initialised view, so reaching this
                // branch before it is assigned throws here; the throw null after it never runs.
                Intrinsics.throwUninitializedPropertyAccessException("storedActivationContainer");
                throw null;
            }
            // The stored container is removed from layout before the input form shows.
            view.setVisibility(View.GONE);
            activationActivity.showActivationInput();
        }
        return Unit.INSTANCE;
    }
}

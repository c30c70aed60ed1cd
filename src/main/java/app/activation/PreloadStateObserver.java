/*
 * Follows activation UI states during content preload. A Loading state starts the progress
 * animation toward 95 with the loading-channels text, unless validationDone is already set. Idle
 * and Error both set preloadStarted and hand control to ActivationActivity.advanceAfterPreload.
 * Ready and any other state are ignored.
 */
package app.activation;

import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;

public final class PreloadStateObserver extends Lambda implements Function1 {
    public final ActivationActivity this$0;

    public PreloadStateObserver(ActivationActivity activationActivity) {
        super(1);
        this.this$0 = activationActivity;
    }

    @Override
    public final Object invoke(Object p0) {
        invoke((ActivationUiState) p0);
        return Unit.INSTANCE;
    }

    public final void invoke(ActivationUiState activationUiState) {
        ActivationActivity activationActivity = this.this$0;
        if (activationUiState instanceof ActivationUiState.Loading) {
            // validationDone makes this animation run at most once. The Success branch of
            // ActivationResultObserver sets the flag before posting Loading, so after a successful
            // activation this branch is skipped.
            if (!activationActivity.validationDone) {
                activationActivity.validationDone = true;
                // The animation takes 700 ms when restoring a stored activation and 1000 ms
                // otherwise. DeferredResumeAction runs when it ends.
                activationActivity.animatePreload(95, activationActivity.wasValidatingStoredActivation ? 700L : 1000L, activationActivity.getString(R.string.activation_status_loading_channels), new DeferredResumeAction(activationActivity));
                return;
            }
            return;
        }
        if (activationUiState instanceof ActivationUiState.Idle) {
            activationActivity.preloadStarted = true;
            ActivationActivity.advanceAfterPreload(activationActivity);
        } else if (activationUiState instanceof ActivationUiState.Error) {
            // An error is treated like completion: preload counts as started and the flow moves
            // on.
            activationActivity.preloadStarted = true;
            Timber.w("Preload error: null");
            ActivationActivity.advanceAfterPreload(activationActivity);
        } else if (!(activationUiState instanceof ActivationUiState.Ready)) {
        }
    }
}

package app.activation;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ShowActivationRunnable implements Runnable {
    public final ActivationActivity activity;
    public final TextView textView;
    public final double delayFactor;

    public ShowActivationRunnable(ActivationActivity activationActivity, TextView textView, double d) {
        this.activity = activationActivity;
        this.textView = textView;
        this.delayFactor = d;
    }

    @Override
    public final void run() {
        int i = ActivationActivity.takeoverRepeatCount;
        ActivationActivity activationActivity = this.activity;
        Intrinsics.checkNotNullParameter(activationActivity, "this$0");
        // A runnable posted earlier does nothing if loading has stopped by the time it runs.
        if (activationActivity.isLoading) {
            View view = activationActivity.activationCodeInputLayout;
            // Each view lookup throws if the activity has not initialized that view yet.
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activationCodeInputLayout");
                throw null;
            }
            // Alpha goes back to 1 so the views are fully opaque when shown again.
            view.setVisibility(View.GONE);
            view.setAlpha(1.0f);
            View view2 = activationActivity.activateButton;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activateButton");
                throw null;
            }
            view2.setVisibility(View.GONE);
            view2.setAlpha(1.0f);
            TextView textView = this.textView;
            textView.setVisibility(View.GONE);
            textView.setAlpha(1.0f);
            View view3 = activationActivity.preloadProgressBar;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preloadProgressBar");
                throw null;
            }
            // The three views are made visible first, then faded to alpha 1 over 250 ms.
            view3.setVisibility(View.VISIBLE);
            View view4 = activationActivity.preloadStatusText;
            if (view4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preloadStatusText");
                throw null;
            }
            view4.setVisibility(View.VISIBLE);
            View view5 = activationActivity.copyrightContainer;
            if (view5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("copyrightContainer");
                throw null;
            }
            view5.setVisibility(View.VISIBLE);
            view3.animate().alpha(1.0f).setDuration(250L).start();
            view4.animate().alpha(1.0f).setDuration(250L).start();
            view5.animate().alpha(1.0f).setDuration(250L).start();
            // Passes 8 and 600 ms times the delay factor, and mask 12 marks the third and fourth
            // parameters to take their defaults, so the nulls given there are ignored; for
            // example, a factor of 1.5 gives 900 ms.
            ActivationActivity.animatePreloadDefaults$default(activationActivity, 8, (long) (600L * this.delayFactor), null, null, 12);
        }
    }
}

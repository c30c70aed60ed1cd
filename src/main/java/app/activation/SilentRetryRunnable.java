/*
 * Delayed retry of a takeover for a code reported active elsewhere. When run, it sets the
 * activity's silentRetryAttempted flag, logs the delay it was scheduled with and calls
 * retryTakeover with both the formatted and the raw code.
 */
package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class SilentRetryRunnable implements Runnable {
    public final ActivationActivity activity;
    public final long delayMs;
    public final String rawCode;

    public SilentRetryRunnable(ActivationActivity activationActivity, long j, String str) {
        this.activity = activationActivity;
        this.delayMs = j;
        this.rawCode = str;
    }

    @Override
    public final void run() {
        int i = ActivationActivity.takeoverRepeatCount;
        ActivationActivity activationActivity = this.activity;
        Intrinsics.checkNotNullParameter(activationActivity, "this$0");
        String str = this.rawCode;
        Intrinsics.checkNotNullParameter(str, "$codeToRetry");
        // The flag is set before the retry call, so it already reads true during retryTakeover.
        activationActivity.silentRetryAttempted = true;
        Timber.d("active_elsewhere_silent_retry firing after " + this.delayMs + "ms");
        activationActivity.retryTakeover(ActivationActivity.formatActivationCode(str), str);
    }
}

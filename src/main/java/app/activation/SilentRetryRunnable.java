package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;

/**
 * One-shot delayed takeover retry for rawCode; delayMs is only used in the log line.
 */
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
        f6.k_2.f("this$0", activationActivity);
        String str = this.rawCode;
        f6.k_2.f("$codeToRetry", str);
        // Set before retrying, so the flag is already true while retryTakeover runs.
        activationActivity.silentRetryAttempted = true;
        b7.a_2.a.d(a5.a_2.h(new StringBuilder("active_elsewhere_silent_retry firing after "), this.delayMs, "ms"));
        // retryTakeover gets the code both formatted and raw.
        activationActivity.retryTakeover(ActivationActivity.formatActivationCode(str), str);
    }
}

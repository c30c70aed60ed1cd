/*
 * Captures an active-elsewhere dialog's message, retry delay, holder and takeover support when it
 * is built, then shows that dialog on the captured activity each time run is called. No denied
 * reason is supplied, and takeoverIgnored is passed as false.
 */
package app.activation;

import com.elrenix.mobile.data.models.HolderInfo;
import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ErrorDialogRunnable implements Runnable {
    public final ActivationActivity $activity;
    public final String $msg;
    public final int $retryAfterSec;
    public final HolderInfo $holder;

    public final boolean $takeoverSupported;

    public ErrorDialogRunnable(ActivationActivity activationActivity, String message, int retryAfterSec, HolderInfo holderInfo, boolean takeoverSupported) {
        this.$activity = activationActivity;
        this.$msg = message;
        this.$retryAfterSec = retryAfterSec;
        this.$holder = holderInfo;
        this.$takeoverSupported = takeoverSupported;
    }

    @Override
    public final void run() {
        ActivationActivity.showActiveElsewhereDialog$default(this.$activity, this.$msg, this.$retryAfterSec, this.$holder, this.$takeoverSupported, null, false, 48);
    }
}

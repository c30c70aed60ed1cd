/*
 * Runs a once-per-second countdown on the activation screen until a takeover deadline passes.
 * While time remains, each run shows the seconds left and reposts itself on the activity's
 * handler. The final run hides the counter, re-enables the action button, restores the default
 * message, clears the takeover fields and calls updateTakeoverUi(null).
 */
package app.activation;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import kotlin.ranges.RangesKt;
import util.ResourceStrings;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class ActivationCountdownTask implements Runnable {
    /**
     * Measured on the SystemClock.elapsedRealtime clock, so changes to wall-clock time do not
     * shift it.
     */
    public final long deadline;
    public final TextView countdownText;
    public final ActivationActivity activity;
    public final TextView actionButton;
    public final TextView messageText;

    public ActivationCountdownTask(long deadline, TextView countdownText, ActivationActivity activity, TextView actionButton, TextView messageText) {
        this.deadline = deadline;
        this.countdownText = countdownText;
        this.activity = activity;
        this.actionButton = actionButton;
        this.messageText = messageText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Remaining whole seconds, rounded up
        int seconds = (int) RangesKt.coerceAtLeast((deadline - SystemClock.elapsedRealtime() + 999) / 1000L, 0L);
        TextView countdownText = this.countdownText;
        ActivationActivity activity = this.activity;
        if (seconds > 0) {
            countdownText.setText(ResourceStrings.format(activity, R.string.activation_takeover_countdown, Integer.valueOf(seconds)));
            // The task reposts only while seconds is positive, so the loop ends by itself once the
            // zero branch runs.
            activity.handler.postDelayed(this, 1000L);
        } else {
            countdownText.setVisibility(View.GONE);
            TextView actionButton = this.actionButton;
            // The button is optional; when it is null, only the text and the takeover state are
            // reset.
            if (actionButton != null) {
                actionButton.setEnabled(true);
            }
            if (actionButton != null) {
                actionButton.setClickable(true);
            }
            if (actionButton != null) {
                actionButton.setAlpha(1.0F);
            }
            String string = activity.getString(R.string.activation_error_active_elsewhere_default);
            messageText.setText(string);
            activity.takeoverToken = null;
            activity.takeoverCooldownEnd = 0L;
            activity.takeoverInProgress = false;
            activity.updateTakeoverUi(null);
        }
    }
}

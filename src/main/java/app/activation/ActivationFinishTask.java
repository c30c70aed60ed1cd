/*
 * Runs the last step of an activation, chosen by kind: 0 shows the expired-code error, and any
 * other kind navigates to the main screen. Navigation is gated on a non-empty session token read
 * from SessionTokenStore. A missing token, or an exception while reading it, ends the loading
 * state and shows a retry dialog instead. Only after the check passes is the session helper
 * started and MobileMainActivity launched as a fresh task.
 */
package app.activation;

import android.content.Context;
import android.content.Intent;

import app.session.SessionHelper;
import app.session.SessionTokenStore;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import com.elrenix.mobile.ui.main.MobileMainActivity;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class ActivationFinishTask implements Runnable {
    public final int kind;
    public final ActivationActivity activity;

    public ActivationFinishTask(ActivationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        ActivationActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String string = activity.getString(R.string.activation_error_expired);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                activity.showErrorDialog(string, NoOpAction.INSTANCE);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                try {
                    Context applicationContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    String token = SessionTokenStore.getInstance(applicationContext, false).getSessionToken();
                    // Null and empty tokens are both rejected. MissingTokenAction also receives
                    // the usedStoredActivation value captured at this moment.
                    if (token == null || token.length() == 0) {
                        Timber.e("navigateToHome() called without valid session token - blocking navigation");
                        activity.setLoading(false);
                        boolean usedStoredActivation = activity.usedStoredActivation;
                        activity.showErrorDialog("Session error. Please try again.", new MissingTokenAction(activity, usedStoredActivation));
                        return;
                    }
                } catch (Exception exception) {
                    Timber.e(exception, "Security exception checking session - blocking navigation");
                    activity.setLoading(false);
                    activity.showErrorDialog("Session error. Please try again.", new SessionCheckFailedAction(activity));
                    return;
                }
                // Starting the session helper only after the token check keeps it from starting
                // without a token.
                SessionHelper.getInstance(activity).start();
                Timber.i("Activation complete, navigating directly to home...");
                Intent intent = new Intent(activity, MobileMainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                intent.setFlags(268468224);
                activity.startActivity(intent);
                // A fade replaces the default transition. finish removes the activation screen,
                // and with the task cleared, Back cannot return to it.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
                return;
            }
        }
    }
}

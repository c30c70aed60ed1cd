/*
 * Runs after a portal URL has been saved. It cancels any running activation job, clears the
 * pending takeover flag and compares the saved URL with the billing server URL currently
 * configured. If the two differ and the activity was validating a stored activation, it starts
 * that validation again. Otherwise it only logs and leaves the next step to the user.
 */
package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;

import app.api.BillingApiClient;
import app.session.ActivationPreferences;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import timber.log.Timber;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

public final class PortalSavedAction extends Lambda implements Function0 {
    public final ActivationActivity this$0;
    public final String $url;

    public PortalSavedAction(ActivationActivity activationActivity, String str) {
        super(0);
        this.this$0 = activationActivity;
        this.$url = str;
    }

    @Override
    public final Object invoke() {
        String str;
        ActivationActivity activationActivity = this.this$0;
        int i = ActivationActivity.takeoverRepeatCount;
        ActivationViewModel activationViewModel = activationActivity.getActivationViewModel();
        // Cancelling and clearing the job keeps an activation against the old portal from
        // completing after the change.
        Job job = activationViewModel.activationJob;
        if (job != null) {
            job.cancel(null);
        }
        activationViewModel.activationJob = null;
        this.this$0.takeoverRequestPending = false;
        // Without a settings provider, a fixed fallback URL is used for the comparison.
        ActivationPreferences activationPreferences = BillingApiClient.settingsProvider;
        if (activationPreferences != null) {
            str = activationPreferences.getBillingServerUrl();
        } else {
            str = "https://portal.example";
        }
        // Both sides are trimmed, stripped of trailing slashes and lower-cased, so for example "
        // Abc/ " and "abc" compare equal and count as no change.
        String trimmed = StringsKt.trimEnd(StringsKt.trim((CharSequence) this.$url).toString(), new char[]{'/'});
        // Locale.ROOT keeps language-specific case rules, such as Turkish dotted and dotless i,
        // from changing the comparison.
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = trimmed.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String lowerCase2 = StringsKt.trimEnd(StringsKt.trim((CharSequence) str).toString(), new char[]{'/'}).toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        if (!Intrinsics.areEqual(lowerCase, lowerCase2) && this.this$0.wasValidatingStoredActivation) {
            Timber.i("PortalSelection saved with URL change \u2014 refiring stored revalidation");
            this.this$0.getActivationViewModel().revalidateStoredActivation();
            return Unit.INSTANCE;
        }
        Timber.i("PortalSelection saved \u2014 closing dialog, waiting for user action");
        return Unit.INSTANCE;
    }
}

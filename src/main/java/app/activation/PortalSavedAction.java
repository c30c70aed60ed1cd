package app.activation;

import com.elrenix.mobile.ui.activation.ActivationActivity;

import app.api.BillingApiClient;
import app.session.ActivationPreferences;

import java.util.Locale;

/**
 * Runs after the portal is saved. It stops activation in flight and fires stored revalidation
 * again only if the portal URL changed.
 */
public final class PortalSavedAction extends f6.l_2 implements e6.a_2 {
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
        o6.m1_2 job = activationViewModel.activationJob;
        if (job != null) {
            job.a(null);
        }
        // The job is cancelled and dropped, and the pending takeover cleared, before deciding what
        // comes next.
        activationViewModel.activationJob = null;
        this.this$0.takeoverRequestPending = false;
        ActivationPreferences activationPreferences = BillingApiClient.settingsProvider;
        if (activationPreferences != null) {
            str = activationPreferences.getPortalUrl();
        } else {
            // Used when no settings provider is set.
            str = "https://portal.example";
        }
        String trimmed = m6.p_2.F0(m6.p_2.E0(this.$url).toString(), '/');
        Locale locale = Locale.ROOT;
        f6.k_2.e("ROOT", locale);
        // Locale.ROOT keeps case folding the same on every device locale, for example avoiding
        // Turkish dotless i.
        String lowerCase = trimmed.toLowerCase(locale);
        f6.k_2.e("toLowerCase(...)", lowerCase);
        String lowerCase2 = m6.p_2.F0(m6.p_2.E0(str).toString(), '/').toLowerCase(locale);
        f6.k_2.e("toLowerCase(...)", lowerCase2);
        // Revalidation runs again only when the URL changed and a stored activation was being
        // validated. Otherwise the dialog just closes.
        if (!f6.k_2.a(lowerCase, lowerCase2) && this.this$0.wasValidatingStoredActivation) {
            b7.a_2.a.a("PortalSelection saved with URL change \u2014 refiring stored revalidation");
            this.this$0.getActivationViewModel().revalidateStoredActivation();
            return s5.k_2.a;
        }
        b7.a_2.a.a("PortalSelection saved \u2014 closing dialog, waiting for user action");
        return s5.k_2.a;
    }
}

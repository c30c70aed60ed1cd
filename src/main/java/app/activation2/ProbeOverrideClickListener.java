/*
 * Handles the tap that keeps a portal whose connection probe failed. onClick turns the ProbeResult
 * into a short outcome tag and logs a warning with that tag, the probed host and the option name.
 * It then hides the failure block and applies the selection through
 * PortalSelectionDialog.applyPortalSelection without probing again. Every input is fixed at
 * construction, and onClick only reads them.
 */
package app.activation2;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import app.session.ActivationPreferences;
import app.api.ProbeResult;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ProbeOverrideClickListener implements View.OnClickListener {
    /**
     * Set once by the constructor and never reassigned, so each click reuses the same probe
     * result, dialog and callbacks.
     */
    public final ProbeResult $result;
    public final ActivationPreferences $activationPreferences;
    public final AlertDialog $dialog;
    public final Context $ctx;
    public final FailedOption $failedOption;
    public final String $failedUrl;
    public final Function0 $onSaved;
    public final Function1 $setFailureBlockVisible;

    public ProbeOverrideClickListener(ProbeResult probeResult, FailedOption failedOption, Function1 setFailureBlockVisible, Context context, ActivationPreferences activationPreferences, String failedUrl, AlertDialog alertDialog, Function0 onSaved) {
        this.$result = probeResult;
        this.$failedOption = failedOption;
        this.$setFailureBlockVisible = setFailureBlockVisible;
        this.$ctx = context;
        this.$activationPreferences = activationPreferences;
        this.$failedUrl = failedUrl;
        this.$dialog = alertDialog;
        this.$onSaved = onSaved;
    }

    @Override
    public final void onClick(View view) {
        ProbeOverrideClickListener probeOverrideClickListener = this;
        String outcome;
        // Only the five ProbeResult subtypes tested here give a tag; any other subtype throws
        // NoWhenBranchMatchedException before anything is logged or saved.
        if (probeOverrideClickListener.$result instanceof ProbeResult.Unreachable) {
            outcome = "unreachable_" + ((ProbeResult.Unreachable)probeOverrideClickListener.$result).reason;
        } else if (probeOverrideClickListener.$result instanceof ProbeResult.WrongServer) {
            outcome = "wrong_server_" + ((ProbeResult.WrongServer)probeOverrideClickListener.$result).detail;
        } else if (probeOverrideClickListener.$result instanceof ProbeResult.ServerError) {
            // For example, a ServerError with httpCode 503 gives "server_error_503", so the logged
            // line reads "portal_probe_override outcome=server_error_503 url_host=", then the
            // host, then " option=" and the option's name().
            outcome = "server_error_" + ((ProbeResult.ServerError)probeOverrideClickListener.$result).httpCode;
        } else if (probeOverrideClickListener.$result instanceof ProbeResult.Healthy) {
            outcome = "healthy";
        } else if (probeOverrideClickListener.$result instanceof ProbeResult.Slow) {
            outcome = "slow";
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        String string = "portal_probe_override outcome=" + outcome + " url_host=" + probeOverrideClickListener.$result.getUrlHost() + " option=" + probeOverrideClickListener.$failedOption.name();
        Log.w("ShowBoxActivation", string);
        // The failure block is hidden before the selection is applied, so it is already gone when
        // applyPortalSelection runs.
        probeOverrideClickListener.$setFailureBlockVisible.invoke(Boolean.FALSE);
        PortalSelectionDialog.applyPortalSelection(probeOverrideClickListener.$ctx, probeOverrideClickListener.$activationPreferences, probeOverrideClickListener.$failedOption, probeOverrideClickListener.$failedUrl, probeOverrideClickListener.$dialog, probeOverrideClickListener.$onSaved);
    }
}

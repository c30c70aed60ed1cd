/*
 * Probes the portal URL and restores the save button. It then either applies the portal selection
 * or hands the probe result to showFailureBlock.
 */
package app.activation2

import android.app.AlertDialog
import android.content.Context
import android.widget.Button
import app.api.ProbeResult
import app.api.ServerProbe
import app.probe.isReachable
import app.session.ActivationPreferences

internal suspend fun portalSaveClickCoroutine(
    portalUrl: String,
    context: Context,
    portalSource: ActivationPreferences,
    scope: PortalSource,
    dialog: AlertDialog,
    onSuccess: () -> Unit,
    showFailureBlock: (String, PortalSource, ProbeResult) -> Unit,
    label: String,
    saveButton: Lazy<Button>
) {
    val probe = ServerProbe.probe(portalUrl)
    // Reading value forces the lazy button. It is re-enabled and relabelled before branching, so
    // it is restored on both the success and failure paths.
    saveButton.value.isEnabled = true
    saveButton.value.text = label
    if (probe.isReachable())
        ActivationActions.applyPortalSelection(
            context, portalSource, scope, portalUrl, dialog, onSuccess
        )
    else showFailureBlock(portalUrl, scope, probe)
}

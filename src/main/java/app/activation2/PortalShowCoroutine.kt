/*
 * Runs the same steps as portalSaveClickCoroutine: it suspends on a probe of portalUrl, re-enables
 * the save button with label, then applies the selection when reachable or reports the failure.
 */
package app.activation2

import android.app.AlertDialog
import android.content.Context
import android.widget.Button
import app.api.ProbeResult
import app.api.ServerProbe
import app.probe.isReachable
import app.session.ActivationPreferences

internal suspend fun portalShowCoroutine(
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
    // Suspends until the probe finishes, and the button is only touched afterwards, so during the
    // probe it stays as the caller left it.
    val probe = ServerProbe.probe(portalUrl)
    saveButton.value.isEnabled = true
    saveButton.value.text = label
    // An unreachable result is passed unchanged to showFailureBlock along with the same URL and
    // scope.
    if (probe.isReachable())
        ActivationActions.applyPortalSelection(
            context,
            portalSource,
            scope,
            portalUrl,
            dialog,
            onSuccess
        )
    else showFailureBlock(portalUrl, scope, probe)
}

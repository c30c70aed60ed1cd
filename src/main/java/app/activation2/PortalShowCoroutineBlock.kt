package app.activation2

import android.app.AlertDialog
import android.content.Context
import android.widget.Button
import app.api.ProbeResult
import app.session.ActivationPreferences
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * [portalShowCoroutine] as the coroutine block the "Try again" of the failure block launches:
 * probe [portalUrl], then save it or report the failure. The last constructor argument is the
 * unused completion slot of the Java caller.
 */
class PortalShowCoroutine(
    private val portalUrl: String,
    private val context: Context,
    private val prefs: ActivationPreferences,
    private val option: FailedOption,
    private val dialog: AlertDialog,
    private val onSaved: () -> Unit,
    private val showFailureBlock: (String, FailedOption, ProbeResult) -> Unit,
    private val label: String,
    private val saveButton: Lazy<Button>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        portalShowCoroutine(portalUrl, context, prefs, option, dialog, onSaved, showFailureBlock, label, saveButton)
}

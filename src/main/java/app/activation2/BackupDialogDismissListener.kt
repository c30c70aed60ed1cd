/*
 * Cleans up when the backup dialog closes. It cancels the dialog's probe job and coroutine scope,
 * and cancels any in-flight probe for a typed URL that differs from the billing server URL. It
 * then hides the soft keyboard using the first window token it can find, and finally calls
 * onDismissed. The Ref holders are shared with the code that builds the dialog and are read only
 * at dismissal time.
 */
package app.activation2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.IBinder
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.api.BillingApiClient
import app.api.ServerProbe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.jvm.internal.Ref
import java.util.Locale

internal class BackupDialogDismissListener(
    private val backupProbeJob: Ref.ObjectRef<Job?>,
    private val dialogScope: CoroutineScope,
    private val lastBackupTyped: Ref.ObjectRef<String?>,
    private val backupEditText: EditText,
    private val dialog: AlertDialog,
    private val ctx: Context,
    private val imeTokenSnapshot: Ref.ObjectRef<IBinder?>,
    private val onDismissed: () -> Unit,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        // Stop the running backup probe and everything launched in the dialog's scope.
        backupProbeJob.element?.cancel()
        dialogScope.cancel()
        // A typed backup URL other than the default server may still have a probe in flight.
        val intended = lastBackupTyped.element?.takeIf { it.isNotBlank() }
        if (intended != null) {
            val redirectBase =
                BillingApiClient.settingsProvider?.getBillingServerUrl()?.trim()?.trimEnd('/')
                    ?: "https://billing.example"
            val typedN = intended.trim().trimEnd('/').lowercase(Locale.ROOT)
            val defaultN = redirectBase.lowercase(Locale.ROOT)
            if (typedN != defaultN) {
                // The map entry is looked up by probeKey of the raw typed text, not the normalized
                // form. remove returns null when no probe is registered, so nothing is cancelled
                // then.
                ServerProbe.inFlightProbes.remove(ServerProbe.probeKey(intended))?.cancel()
            }
        }
        // Any exception while hiding the keyboard is only logged, so onDismissed below still runs.
        try {
            // First available window token, in order of preference.
            val token = listOf(
                backupEditText.windowToken to "live",
                imeTokenSnapshot.element to "captured",
                dialog.window?.decorView?.windowToken to "decor",
                (ctx as? Activity)?.currentFocus?.windowToken to "focus",
            ).firstOrNull { it.first != null }
            Log.w("MediaActivation", "portal_selection_ime_hide token=${token?.second ?: "none"}")

            // With no token from any source, hiding is skipped and only the "none" log line is
            // left.
            if (token != null) {
                val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(token.first, 0)
            }
        } catch (e: Exception) {
            Log.w("MediaActivation", "portal_selection_ime_hide_failed", e)
        }
        // Runs last, after the scope is cancelled and the keyboard hide has been attempted.
        onDismissed()
    }
}

package app.activation2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.IBinder
import android.view.View
import android.widget.EditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

/**
 * The portal dialog's dismiss listener as the dialog builds it, with getters for the values that
 * change while it is open; the work is [BackupDialogDismissListener]'s.
 */
internal class DialogDismissListener(
    private val getProbeJob: () -> Job?,
    private val dialogScope: CoroutineScope,
    private val getLastBackupTyped: () -> String?,
    private val backupUrlField: EditText,
    private val dialog: AlertDialog,
    private val context: Context,
    private val getLastFocusedPresetViewRef: () -> View?,
    private val onDismissed: () -> Unit,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        val probeJob = Ref.ObjectRef<Job?>().apply { element = getProbeJob() }
        val typed = Ref.ObjectRef<String?>().apply { element = getLastBackupTyped() }
        val imeToken = Ref.ObjectRef<IBinder?>().apply { element = getLastFocusedPresetViewRef()?.windowToken }
        BackupDialogDismissListener(probeJob, dialogScope, typed, backupUrlField, dialog, context, imeToken, onDismissed)
            .onDismiss(di)
    }
}

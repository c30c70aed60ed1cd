package app.activation2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.api.ProbeResult
import app.session.ActivationPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs when the portal dialog shows: colours its buttons and takes over Save, which validates the
 * chosen URL (the preset's, or the typed Backup URL), probes it and saves it only when it answers;
 * a failed probe goes to the failure block.
 */
internal class DialogShowListener(
    private val dialog: AlertDialog,
    private val accentColor: Int,
    private val getActiveOption: () -> FailedOption,
    private val backupUrlField: EditText,
    private val errorView: TextView,
    private val context: Context,
    private val prefs: ActivationPreferences,
    private val onSaved: () -> Unit,
    private val dialogScope: CoroutineScope,
    private val saveVerifyingLabel: String,
    private val positiveButton: Lazy<Button>,
    private val onFailure: (String, FailedOption, ProbeResult) -> Unit,
    private val posBtnDefaultLabel: String,
    private val textSecondary: Int,
    private val getLastFocusedPresetViewRef: () -> View?,
    private val setLastFocusedPresetView: (View?) -> Unit,
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        val save = positiveButton.value
        save.setTextColor(accentColor)
        save.text = posBtnDefaultLabel
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(textSecondary)
        save.setOnClickListener {
            val option = getActiveOption()
            val url = if (option == FailedOption.BACKUP) {
                when (val r = PortalSelectionDialog.validateUrl(backupUrlField.text?.toString() ?: "")) {
                    is PortalSelectionDialog.UrlResult.Error -> {
                        errorView.text = r.message
                        errorView.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                    is PortalSelectionDialog.UrlResult.Ok -> r.url
                }
            } else {
                option.presetUrl ?: return@setOnClickListener
            }
            errorView.visibility = View.GONE
            save.isEnabled = false
            save.text = saveVerifyingLabel
            dialogScope.launch {
                portalSaveClickCoroutine(url, context, prefs, option, dialog, onSaved, onFailure, posBtnDefaultLabel, positiveButton)
            }
        }
        if (getActiveOption() != FailedOption.BACKUP) {
            getLastFocusedPresetViewRef()?.requestFocus() ?: save.requestFocus()
        } else {
            setLastFocusedPresetView(null)
        }
    }
}

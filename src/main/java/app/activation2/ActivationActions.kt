package app.activation2

import android.app.AlertDialog
import android.content.Context
import app.session.ActivationPreferences

/** The save step of the portal selection under the name the save coroutines call. */
internal object ActivationActions {

    fun applyPortalSelection(
        context: Context,
        prefs: ActivationPreferences,
        option: FailedOption,
        selectedUrl: String,
        dialog: AlertDialog,
        onSaved: () -> Unit,
    ) = PortalSelectionDialog.applyPortalSelection(context, prefs, option, selectedUrl, dialog, onSaved)
}

/*
 * Handles the retry button of a dialog. It stops any silent retry and closes the dialog. If a
 * complete code was captured, it retries the takeover with it; otherwise it returns the screen to
 * manual code entry, with the keyboard raised and a long toast.
 */
package app.activation

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.elrenix.mobile.ui.activation.ActivationActivity
import logging.AppLogger

/**
 * TRY AGAIN on the active-elsewhere dialog: re-fires activation with the
 * captured code, or restores the input UI for manual re-entry when no
 * complete code was captured.
 */
class TryAgainClickListener2(
    private val activity: ActivationActivity,
    private val dialog: Dialog,
    private val capturedCode: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.cancelSilentRetry()
        dialog.dismiss()
        // Only a capture of exactly 12 characters counts as complete. Any other length, including
        // empty, falls through to manual re-entry.
        if (capturedCode.length == 12) {
            val code = ActivationActivity.extractActivationCode(capturedCode)
            AppLogger.instance.info(
                "active_elsewhere TRY AGAIN — re-firing activation with captured code"
            )
            // Both the extracted code and the raw capture are passed on.
            activity.retryTakeover(code, capturedCode)
        } else {
            AppLogger.instance.warn(
                "TRY AGAIN tapped with no captured code — restoring input UI for manual re-entry"
            )
            // Hiding the stored-code container lets the input field take its place.
            activity.storedActivationContainer.visibility = View.GONE
            activity.showActivationInput()
            activity.activationCodeInput.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
            imm.showSoftInput(activity.activationCodeInput, 1)
            Toast.makeText(
                activity,
                "Activation code unavailable — please re-enter it.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

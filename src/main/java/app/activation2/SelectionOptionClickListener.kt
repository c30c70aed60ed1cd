package app.activation2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * Click on one option card of the portal dialog: selects it, repaints the radio circles, shows
 * the Backup URL field only for Backup (pre-filled with the last typed URL) and hides a shown
 * failure block.
 */
internal class SelectionOptionClickListener(
    private val accentColor: Int,
    private val tertiaryColor: Int,
    private val context: Context,
    private val backupUrlField: EditText,
    private val backupUrlContainer: View,
    private val errorView: TextView,
    private val tapOption: FailedOption,
    private val radioViews: Map<FailedOption, View>,
    private val isFailureShownRef: () -> Boolean,
    private val getActiveOption: () -> FailedOption,
    private val setActiveOption: (FailedOption) -> Unit,
    private val getLastBackupTyped: () -> String?,
    private val setFailureBlockVisible: (Boolean) -> Unit,
    private val getLastFocusedPresetViewRef: () -> View?,
    private val setLastFocusedPresetView: (View?) -> Unit,
) : View.OnClickListener {

    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).roundToInt()

    override fun onClick(v: View) {
        if (isFailureShownRef()) setFailureBlockVisible(false)
        val changed = getActiveOption() != tapOption
        setActiveOption(tapOption)
        radioViews.forEach { (option, radio) ->
            radio.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                if (option == tapOption) {
                    setColor(accentColor)
                    setStroke(dp(2), accentColor)
                } else {
                    setColor(Color.TRANSPARENT)
                    setStroke(dp(2), tertiaryColor)
                }
            }
        }
        if (tapOption == FailedOption.BACKUP) {
            backupUrlContainer.visibility = View.VISIBLE
            if (changed && backupUrlField.text.isNullOrEmpty()) {
                getLastBackupTyped()?.let {
                    backupUrlField.setText(it)
                    backupUrlField.setSelection(it.length)
                }
            }
            backupUrlField.requestFocus()
        } else {
            backupUrlContainer.visibility = View.GONE
            errorView.visibility = View.GONE
            if (getLastFocusedPresetViewRef() !== v) setLastFocusedPresetView(v)
        }
    }
}

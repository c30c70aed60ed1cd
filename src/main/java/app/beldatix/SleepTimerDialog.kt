package app.beldatix

import androidx.fragment.app.Fragment
import com.elrenix.mobile.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The sleep-timer choice list of the audio club (kind 0) and radio (kind 1) now-playing screens;
 * DialogChoiceListener acts on the choice.
 */
object SleepTimerDialog {
    /** The choices in minutes; 0 turns the timer off. */
    @JvmField
    val MINUTES = intArrayOf(0, 15, 30, 45, 60, 90)

    @JvmStatic
    fun show(fragment: Fragment, kind: Int) {
        val context = fragment.requireContext()
        val labels = MINUTES.map { minutes ->
            if (minutes == 0) context.getString(R.string.sleep_timer_off)
            else context.getString(R.string.sleep_timer_minutes, minutes)
        }.toTypedArray()
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.label_sleep_timer)
            .setItems(labels, DialogChoiceListener(MINUTES, fragment, kind))
            .show()
    }
}

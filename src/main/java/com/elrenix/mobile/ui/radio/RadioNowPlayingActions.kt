/*
 * Carries out the radio now-playing fragment's toolbar menu actions as extensions on that
 * fragment, so each can use its context, its view model and startActivity; none of them keeps any
 * state of its own.
 */
package com.elrenix.mobile.ui.radio

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.beldatix.SleepTimerDialog
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.RadioStation

/** The radio now-playing toolbar menu's actions. */

fun MobileRadioNowPlayingFragment.showSleepTimerSheet() {
    SleepTimerDialog.show(this, 1)
}

fun MobileRadioNowPlayingFragment.showReminderDialog(station: RadioStation, fragmentManager: FragmentManager) {
    RadioReminderDialog.newInstance(station).show(fragmentManager, RadioReminderDialog.TAG)
}

fun MobileRadioNowPlayingFragment.openStreamInBrowser(station: RadioStation) {
    try {
        // When no installed app can open the stream URL, startActivity throws
        // ActivityNotFoundException, which is caught here to show a short toast instead.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(station.streamUrl)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(requireContext(), R.string.radio_no_app_for_stream, Toast.LENGTH_SHORT).show()
    }
}

fun MobileRadioNowPlayingFragment.copyStreamUrl() {
    // Reads the view model's current station, not a passed-in one; with no station or an empty URL
    // it returns without copying or showing a toast.
    val url = viewModel.currentStation.value?.streamUrl?.takeIf { it.isNotEmpty() } ?: return
    val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The copy menu item's label is reused as the clip's label.
    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.radio_menu_copy_stream_url), url))
    Toast.makeText(requireContext(), R.string.radio_stream_url_copied, Toast.LENGTH_SHORT).show()
}

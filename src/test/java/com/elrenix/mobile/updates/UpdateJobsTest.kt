/*
 * Runs the update jobs against the activated app and the update file server: the settings check,
 * the optional and forced prompts, the segmented download with its verification and installer
 * hand-off, and the package-replaced receiver. Most tests store update info before the screen
 * opens, so the prompt needs no check first; the download tests wait on the screen's texts while
 * idling the main looper.
 */
package com.elrenix.mobile.updates

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.AppUpdateInfo
import com.elrenix.mobile.updates.UpdateScreen.find
import com.elrenix.mobile.updates.UpdateScreen.idle
import com.elrenix.mobile.updates.UpdateScreen.open
import com.elrenix.mobile.updates.UpdateScreen.recordTexts
import com.elrenix.mobile.updates.UpdateScreen.startUpdate
import com.elrenix.mobile.updates.UpdateScreen.texts
import com.elrenix.mobile.updates.UpdateScreen.updateJson
import com.elrenix.mobile.updates.UpdateScreen.waitFor
import com.google.android.material.navigation.NavigationBarView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The update jobs from the main screen: check, prompt, segmented download, verification, install hand-off, after-install. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class UpdateJobsTest {
    @After fun untrust() = UpdateStandIn.untrust()

    @Test fun settingsCheckShowsCouldNotCheckWhenBillingRefuses() {
        val act = open().get()
        act.findViewById<NavigationBarView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        idle()
        val list = act.findViewById<RecyclerView>(R.id.settings_list)
        // The list lays out only rows near the visible ones, so it is scrolled to its last row
        // first; find matches only views that are shown.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        var row = find(list, "Software Update")!!
        // Climbs from the matched label to the list's direct child, so the click goes to the whole
        // row rather than its text.
        while (row.parent !== list) row = row.parent as android.view.View
        row.performClick()
        val last = waitFor(list) { "Could not check for updates" in it }
        assertTrue(last.toString(), "Could not check for updates" in last)
    }

    @Test fun promptShowsTheStoredVersion() {
        val act = open().get()
        act.showOptionalUpdate(act.activationPreferences.getUpdateInfo()!!)
        idle()
        val shown = texts(act.window.decorView)
        // The file is 2 × 1024 × 1024 = 2,097,152 bytes, which the prompt shows as 2.0 MB; the
        // bullet line is the one changelog entry.
        assertTrue(shown.toString(), shown.containsAll(listOf("Update available", "Version 2.23.0  (2.0 MB)", "• Faster start", "Update now", "Later")))
    }

    @Test fun storedForcedUpdateShowsTheMandatoryOverlayOnTheMainScreen() {
        // A stored forced update shows its overlay as soon as the screen opens, without
        // showOptionalUpdate and without a Later button.
        val act = open(updateJson(force = true)).get()
        val shown = texts(act.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Update required", "Version 2.23.0  (2.0 MB)", "Update now")))
        assertFalse(shown.toString(), "Later" in shown)
    }

    @Test fun downloadRunsInSegmentsAndTheFileGoesToThePackageInstaller() {
        val act = open().get()
        // The request log spans every test in this JVM, so only answers after this point are
        // counted.
        val rangedBefore = UpdateStandIn.rangedAnswers
        act.showOptionalUpdate(act.activationPreferences.getUpdateInfo()!!)
        idle()
        // Recording starts before the tap so every text the progress line takes is kept, even ones
        // replaced before the next idle.
        val shown = recordTexts(act.window.decorView)
        find(act.window.decorView, "Update now")!!.performClick()
        val last = waitFor(act.window.decorView) { "Handed to the installer" in it }
        assertTrue(last.toString(), "Handed to the installer" in last)
        // Only texts set before Verifying… count as progress; the pattern wants a share from 1 to
        // 99 percent, then the size done of 2.0 MB.
        val downloading = shown.subList(0, shown.indexOf("Verifying…"))
        assertTrue(downloading.toString(), downloading.any { Regex("""[1-9]\d?% · .* of 2\.0 MB""").matches(it) })
        // Four ranged answers: the 2 MiB file came in four segments.
        assertEquals(4, UpdateStandIn.rangedAnswers - rangedBefore)
        assertEquals(1, act.packageManager.packageInstaller.mySessions.size)
    }

    @Test fun fileWithWrongShaIsRefusedWithTheAppsMessage() {
        val act = open(updateJson(sha = "0".repeat(64))).get()
        startUpdate(act)
        val last = waitFor(act.window.decorView) { "The downloaded file failed verification." in it }
        assertTrue(last.toString(), last.containsAll(listOf("The downloaded file failed verification.", "Retry")))
        assertTrue(act.packageManager.packageInstaller.mySessions.isEmpty())
    }

    @Test fun afterInstallReceiverClearsTheStoredUpdate() {
        val app = RuntimeEnvironment.getApplication() as ShowBoxApplication
        app.activationPreferences.saveUpdateInfo(Gson().fromJson(updateJson(), AppUpdateInfo::class.java))
        assertTrue(app.activationPreferences.updateAvailableFlow.value)
        // Without any screen open, the package-replaced broadcast for this app clears the stored
        // update, drops the flag and starts the app's launch activity.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        idle()
        assertNull(app.activationPreferences.getUpdateInfo())
        assertFalse(app.activationPreferences.updateAvailableFlow.value)
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, shadowOf(app).nextStartedActivity.component)
    }
}

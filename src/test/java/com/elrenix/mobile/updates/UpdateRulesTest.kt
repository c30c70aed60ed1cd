/*
 * Each test stores update info that breaks one rule and checks that starting it shows the app's
 * refusal, while no ranged answer is sent and no install session is made. The ranged-answer count
 * is read before the start and must be unchanged after it.
 */
package com.elrenix.mobile.updates

import com.elrenix.mobile.updates.UpdateScreen.open
import com.elrenix.mobile.updates.UpdateScreen.startUpdate
import com.elrenix.mobile.updates.UpdateScreen.updateJson
import com.elrenix.mobile.updates.UpdateScreen.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The update's checks before any byte moves: https only, SHA-256 required, newer version, min SDK, withdrawn file. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class UpdateRulesTest {
    @After fun untrust() = UpdateStandIn.untrust()

    /** Starts the stored update [json] from the prompt and asserts [message] shows while the stand-in sends no file bytes. */
    private fun refused(json: String, message: String) {
        val act = open(json).get()
        val ranged = UpdateStandIn.rangedAnswers
        startUpdate(act)
        val last = waitFor(act.window.decorView) { message in it }
        assertTrue(last.toString(), message in last)
        assertEquals(ranged, UpdateStandIn.rangedAnswers)
        assertTrue(act.packageManager.packageInstaller.mySessions.isEmpty())
    }

    @Test fun cleartextUrlIsRefused() =
        refused(updateJson(url = UpdateStandIn.url.replace("https://", "http://")), "The update cannot be verified, so it will not be installed.")

    /**
     * With sha null, updateJson leaves the sha256 key out of the JSON altogether.
     */
    @Test fun missingShaIsRefused() =
        refused(updateJson(sha = null), "The update cannot be verified, so it will not be installed.")

    /**
     * 132 is one below the 133 the other update tests store.
     */
    @Test fun versionNotAboveTheInstalledOneIsRefused() =
        refused(updateJson(code = 132), "You already have the latest version.")

    /**
     * The message names the stored min_android_version, 99.
     */
    @Test fun minSdkAboveTheDeviceIsRefused() =
        refused(updateJson(minSdk = 99), "This update needs Android API 99 or newer; this device has API 35.")

    /**
     * Renaming the file in the URL points at a name the server's folder does not hold.
     */
    @Test fun withdrawnFileIsReportedAsNoLongerAvailable() =
        refused(updateJson(url = UpdateStandIn.url.replace(UpdateStandIn.FILE, "gone.apk")), "This update is no longer available.")
}

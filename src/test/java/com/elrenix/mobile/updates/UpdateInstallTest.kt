/*
 * Drives an update from the main screen up to the system installer and checks what the app does
 * with each answer. Every test opens the activated main screen through UpdateScreen.open, which
 * also trusts the update server's certificate. installAnswered plays the system's part: it lets
 * the single committed session succeed, adds the status Robolectric leaves out, and opens
 * InstallConfirmActivity with that intent.
 */
package com.elrenix.mobile.updates

import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import android.provider.Settings
import app.session.InstallAttemptStore
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.elrenix.mobile.updates.UpdateScreen.open
import com.elrenix.mobile.updates.UpdateScreen.startUpdate
import com.elrenix.mobile.updates.UpdateScreen.texts
import com.elrenix.mobile.updates.UpdateScreen.waitFor
import com.elrenix.mobile.utils.InstallConfirmActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The install side of an update: the permission round trip, the session's result and the installer fallback. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class UpdateInstallTest {
    /**
     * Clears the javax.net.ssl trust-store properties that UpdateScreen.open sets through
     * UpdateStandIn.trust, so no later test inherits them.
     */
    @After fun untrust() = UpdateStandIn.untrust()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Downloads the stored update up to the installer, then answers the committed session with [status] as the system does. */
    private fun installAnswered(act: MobileMainActivity, status: Int) {
        startUpdate(act)
        val last = waitFor(act.window.decorView) { "Handed to the installer" in it }
        assertTrue(last.toString(), "Handed to the installer" in last)
        val installer = act.packageManager.packageInstaller
        // single() fails unless exactly one session exists, so the download led to one install
        // session and no more.
        shadowOf(installer).setSessionSucceeds(installer.mySessions.single().sessionId)
        // Robolectric sends the session's status intent without the status the system fills in.
        val result = shadowOf(app).nextStartedActivity.putExtra(PackageInstaller.EXTRA_STATUS, status)
        assertEquals(InstallConfirmActivity::class.java.name, result.component!!.className)
        assertEquals("showbox://install/${InstallAttemptStore(app).get()!!.nonce}", result.dataString)
        Robolectric.buildActivity(InstallConfirmActivity::class.java, result).setup()
    }

    @Test fun installPermissionIsAskedAndTheDownloadGoesOnOnReturn() {
        val controller = open(installsAllowed = false)
        val act = controller.get()
        // With installs not allowed, tapping Update now asks for the unknown-sources permission
        // for this package before any session exists.
        startUpdate(act)
        val ask = shadowOf(act).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.action)
        assertEquals("package:com.elrenix.mobile", ask.dataString)
        assertTrue(act.packageManager.packageInstaller.mySessions.isEmpty())
        shadowOf(act.packageManager).setCanRequestPackageInstalls(true)
        // Granting the permission and coming back through pause and resume lets the download go on
        // to the installer without a second tap.
        controller.pause().resume()
        val last = waitFor(act.window.decorView) { "Handed to the installer" in it }
        assertTrue(last.toString(), "Handed to the installer" in last)
    }

    @Test fun installCancelledInTheSystemDialogIsShownOnThePrompt() {
        val act = open().get()
        installAnswered(act, PackageInstaller.STATUS_FAILURE_ABORTED)
        assertEquals(PackageInstaller.STATUS_FAILURE_ABORTED, InstallAttemptStore(app).get()!!.terminalStatus)
        // The prompt reads the recorded result when its install watchdog comes round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val shown = texts(act.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("The installation was cancelled.", "Retry")))
    }

    @Test fun pendingUserActionWithoutConfirmScreenFallsBackToTheFileProviderView() {
        val act = open().get()
        installAnswered(act, PackageInstaller.STATUS_PENDING_USER_ACTION)
        // The answer carries only a pending-user-action status, so the app opens the downloaded
        // file itself through its FileProvider URI with read access granted, and records this as
        // the FALLBACK_DISPATCHED phase.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/vnd.android.package-archive", view.type)
        assertEquals("content://com.elrenix.mobile.fileprovider/update/showbox_update.apk", view.dataString)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("FALLBACK_DISPATCHED", InstallAttemptStore(app).get()!!.phase)
    }
}

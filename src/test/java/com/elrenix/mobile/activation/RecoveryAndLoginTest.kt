/*
 * Covers the SecureStorageFailureActivity recovery flow and LoginActivity. The recovery test
 * writes a value into the keyset entry of the showbox_session preferences, runs the application's
 * onCreate again and expects the recovery screen to open; it then checks the diagnostics copied to
 * the clipboard and that reset works twice before its button is hidden. The login tests start from
 * a stored activation: valid credentials open MobileMainActivity with a token saved, while a MAC
 * the portal refuses returns to ActivationActivity and clears the activation.
 */
package com.elrenix.mobile.activation

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.activation.Screen.settle
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.testing.StandIns
import com.elrenix.mobile.ui.activation.ActivationActivity
import com.elrenix.mobile.ui.activation.SecureStorageFailureActivity
import com.elrenix.mobile.ui.auth.LoginActivity
import com.elrenix.mobile.ui.main.MobileMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The recovery screen for broken secure storage and the direct portal login screen. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class RecoveryAndLoginTest {
    private val app get() = RuntimeEnvironment.getApplication() as ShowBoxApplication

    @Test
    fun damagedKeysOpenTheRecoveryScreenWhichCopiesDiagnosticsAndResetsAtMostTwiceADay() {
        app.getSharedPreferences("showbox_session", 0).edit()
            .putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", "0badc0de").commit()
        // onCreate is called by hand so the startup check runs after the damaged entry is in
        // place.
        app.onCreate()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SecureStorageFailureActivity::class.java.name, opened.component!!.className)

        val a = Robolectric.buildActivity(SecureStorageFailureActivity::class.java, opened).setup().get()
        a.findViewById<View>(R.id.secure_storage_failure_copy).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The copied diagnostics must name the cause: the factory could not open showbox_session.
        assertTrue(clip.toString(), clip.contains("Cause: SecurePrefsFactory: cannot open showbox_session"))

        // Each new screen shows the resets left, 2 then 1. After a click the screen finishes, the
        // done toast shows, and none of the three preference files remains under shared_prefs.
        for (left in 2 downTo 1) {
            val screen = Robolectric.buildActivity(SecureStorageFailureActivity::class.java, opened).setup().get()
            val reset = screen.findViewById<android.widget.Button>(R.id.secure_storage_failure_primary)
            assertEquals(screen.getString(R.string.secure_storage_reset_button, left), reset.text.toString())
            reset.performClick()
            settle(2000) { screen.isFinishing }
            assertEquals(screen.getString(R.string.secure_storage_reset_done), ShadowToast.getTextOfLatestToast())
            val stores = listOf("showbox_session", "activation_prefs_secure", "showbox_session_token")
            assertTrue(stores.none { File(app.dataDir, "shared_prefs/$it.xml").exists() })
        }
        // After two resets the primary button is hidden (GONE) rather than offering a third.
        val third = Robolectric.buildActivity(SecureStorageFailureActivity::class.java, opened).setup().get()
        assertEquals(View.GONE, third.findViewById<View>(R.id.secure_storage_failure_primary).visibility)
    }

    @Test
    fun loginScreenSignsInToThePortalAndOpensHome() {
        Activated.store()
        // Clearing the session preferences removes any token, so the non-empty token afterwards
        // comes from this login.
        app.sessionManager.prefs.edit().clear().commit()
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The login screen signs in with no input; the test waits for it to finish on its own.
        settle { a.isFinishing }
        assertEquals(MobileMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(app.sessionManager.token.isNullOrEmpty())
    }

    @Test
    fun loginWithAMacThePortalDoesNotKnowReturnsToActivation() {
        Activated.store()
        // The saved MAC and login are refused by the portal.
        app.activationPreferences.saveCredentials("00:1A:79:99:99:99", StandIns.portal, null, null, "x", "y")
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle { a.isFinishing }
        assertEquals(ActivationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Besides opening ActivationActivity, the refusal clears the stored activation.
        assertFalse(app.activationPreferences.isActivated())
    }
}

/*
 * Drives the activation screen under Robolectric with a paused main looper, so any work the screen
 * posts runs only through Screen.settle or an explicit idle. Each test first seeds stored state (a
 * billing server URL, or a stored activation through Activated.store), then builds
 * ActivationActivity and reads what it shows: its own view tree through texts, or the latest
 * showing dialog through dialogTexts. The codes and activations used here are refused by billing,
 * so each submission or revalidation ends on the invalid-code message with nothing saved and no
 * next activity started.
 */
package com.elrenix.mobile.activation

import android.content.Intent
import android.os.Looper
import app.api.BillingApiClient
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.activation.Screen.dialogTexts
import com.elrenix.mobile.activation.Screen.settle
import com.elrenix.mobile.activation.Screen.texts
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.testing.StandIns
import com.elrenix.mobile.ui.activation.ActivationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** The launcher screen: code entry, a submitted code refused by billing, revalidation, and the pages other parts open. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ActivationScreenTest {
    /**
     * A getter rather than a stored value, because Robolectric gives each test its own application
     * instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ShowBoxApplication

    @Test
    fun launcherTakesATypedCodeAndShowsTheBillingRefusal() {
        // The user picks the stand-in as server in the portal dialog; that is all a new user has stored.
        app.activationPreferences.securePrefs.edit().putString("billing_server_url", StandIns.billing).commit()
        BillingApiClient.reset()
        // The package's launcher intent must resolve to ActivationActivity, so the screen tested
        // is the one a user opens from the launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ActivationActivity::class.java.name, launch.component!!.className)
        val a = Robolectric.buildActivity(ActivationActivity::class.java, launch).setup().get()
        // The condition never holds, so this always runs the full second of looper time before the
        // subtitle is checked.
        settle(1000) { false }
        assertTrue(texts(a.window.decorView).contains(a.getString(R.string.activation_subtitle)))

        // The input reformats what is typed: "abcd efgh jkl" comes back upper-cased with hyphens
        // for spaces as "ABCD-EFGH-JKL". With those 11 letters the activate button is still
        // disabled.
        a.activationCodeInput.setText("abcd efgh jkl")
        assertEquals("ABCD-EFGH-JKL", a.activationCodeInput.text.toString())
        assertFalse(a.activateButton.isEnabled)
        // append works on the already formatted text; the 12th letter is what enables the button.
        a.activationCodeInput.append("9")
        assertTrue(a.activateButton.isEnabled)
        a.activateButton.performClick()

        // The refusal needs a billing round trip, so the test waits up to the default 8 seconds
        // for any dialog text.
        settle { dialogTexts().isNotEmpty() }
        assertTrue(dialogTexts().toString(), dialogTexts().contains(a.getString(R.string.activation_error_invalid)))
        // A refused code leaves nothing behind: not activated and no saved code.
        assertFalse(app.activationPreferences.isActivated())
        assertNull(app.activationPreferences.getActivationCode())
    }

    @Test
    fun storedActivationIsRevalidatedWithBilling() {
        // Building the activity with no extras revalidates the stored activation; billing refuses
        // it, so the invalid dialog shows and the null nextStartedActivity proves the screen did
        // not move on.
        Activated.store()
        val a = Robolectric.buildActivity(ActivationActivity::class.java).setup().get()
        settle { dialogTexts().isNotEmpty() }
        assertTrue(dialogTexts().toString(), dialogTexts().contains(a.getString(R.string.activation_error_invalid)))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun eachPageOpenedByAnExtraShows() {
        Activated.store()
        // Each boolean extra is paired with the string resource its page must show; a fresh
        // activity is built for each pair.
        val pages = mapOf(
            ActivationActivity.EXTRA_SHOW_BLOCKED to R.string.activation_error_blocked,
            ActivationActivity.EXTRA_SHOW_EXPIRED to R.string.activation_error_expired,
            ActivationActivity.EXTRA_SHOW_INVALID_CODE to R.string.activation_error_invalid,
            ActivationActivity.EXTRA_SHOW_LEASE_LOST to R.string.activation_error_lease_lost,
        )
        for ((extra, text) in pages) {
            val a = Robolectric.buildActivity(ActivationActivity::class.java, page(extra)).setup().get()
            // A single idle is all these pages get here, with no settle loop.
            shadowOf(Looper.getMainLooper()).idle()
            // The expected text may sit in the activity layout or in a dialog, so both lists are
            // searched.
            val shown = texts(a.window.decorView) + dialogTexts()
            assertTrue("$extra: $shown", shown.contains(a.getString(text)))
            // Dismissing and resetting ShadowDialog keeps the next pass from reading the previous
            // activity's dialog.
            ShadowDialog.getLatestDialog()?.dismiss()
            ShadowDialog.reset()
        }

        // The holder extra is JSON; the expected holder row is built from its device_label and
        // last_seen_sec_ago, with 30 seconds shown as "30s". The retry delay of 5 seconds shows as
        // the takeover countdown.
        val elsewhere = page(ActivationActivity.EXTRA_SHOW_ACTIVE_ELSEWHERE)
            .putExtra(ActivationActivity.EXTRA_ACTIVE_ELSEWHERE_MESSAGE, "In use on TV")
            .putExtra(ActivationActivity.EXTRA_ACTIVE_ELSEWHERE_RETRY_AFTER_SEC, 5)
            .putExtra(ActivationActivity.EXTRA_ACTIVE_ELSEWHERE_HOLDER, """{"device_label":"Living room TV","last_seen_sec_ago":30}""")
        val a = Robolectric.buildActivity(ActivationActivity::class.java, elsewhere).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf(
            "In use on TV", a.getString(R.string.activation_holder_row, "Living room TV", "30s"),
            a.getString(R.string.activation_takeover_countdown, 5),
        )))
        // Six seconds of looper time is one past the 5-second countdown; after it the dialog falls
        // back to the default active-elsewhere text and no "You can try again" line remains.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS)
        assertTrue(dialogTexts().toString(), dialogTexts().contains(a.getString(R.string.activation_error_active_elsewhere_default)))
        assertFalse(dialogTexts().any { it.startsWith("You can try again") })
    }

    /**
     * An intent to ActivationActivity carrying one boolean extra set to true.
     */
    private fun page(extra: String) = Intent(app, ActivationActivity::class.java).putExtra(extra, true)
}

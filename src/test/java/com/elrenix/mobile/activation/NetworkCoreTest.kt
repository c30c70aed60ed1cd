/*
 * Exercises the network core end to end under a paused looper: the portal session of a stored
 * activation and its token refresh, the move to ActivationActivity when the portal or billing
 * refuses, the portal keep-alive that follows the process lifecycle, and the server chosen in the
 * portal dialog. Before each test the static instance field of HeartbeatScheduler, SessionHelper
 * and SessionTokenStore is set to null, so no object built with an earlier test's application is
 * reused. Started activities are drained into started so they survive repeated polls, and inFront
 * and toBackground move the process lifecycle that starts and stops the seat and keep-alive work.
 */
package com.elrenix.mobile.activation

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.api.ApiClient
import app.auth.ChannelRepository
import app.session.HeartbeatScheduler
import app.session.SessionHelper
import app.session.SessionTokenStore
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.activation.Screen.dialog
import com.elrenix.mobile.activation.Screen.dialogTexts
import com.elrenix.mobile.activation.Screen.find
import com.elrenix.mobile.activation.Screen.settle
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.testing.ProcessStart
import com.elrenix.mobile.testing.StandIns
import com.elrenix.mobile.ui.activation.ActivationActivity
import com.elrenix.mobile.ui.main.MobileMainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/** The network core: portal session and its refresh, seat heartbeat, portal keep-alive, server choice. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class NetworkCoreTest {
    private val app get() = RuntimeEnvironment.getApplication() as ShowBoxApplication
    /**
     * nextStartedActivity removes each intent as it is read, so without this list an activity seen
     * in one poll of settle would be missing in the next.
     */
    private val started = mutableListOf<Intent>()

    /** The process-wide seat and keep-alive objects keep the context they were made with; each test has its own application. */
    @Before
    fun freshProcessObjects() {
        // The fields are static, so null is passed as the receiver; isAccessible lets the private
        // field be written.
        for (cls in listOf(HeartbeatScheduler::class.java, SessionHelper::class.java, SessionTokenStore::class.java)) {
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** Collects the activities the app started until one of [cls] shows up. */
    private fun startedActivity(cls: Class<*>): Intent? {
        // generateSequence stops at the first null, so one call drains every pending intent.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { started += it }
        // Searches everything recorded so far, not just this drain.
        return started.firstOrNull { it.component?.className == cls.name }
    }

    @Test
    fun portalSessionOfTheStoredActivationRefreshesAStaleToken() {
        Activated.store()
        // The activity is only built, not set up; its preferences are assigned by hand and its
        // view model is taken to run the probe directly.
        val vm = Robolectric.buildActivity(ActivationActivity::class.java).get().run {
            activationPreferences = app.activationPreferences
            activationViewModel
        }
        // The probe must succeed first so a portal session exists before its token is spoiled.
        assertTrue(runBlocking { vm.runProbe(app.sessionManager) }.isSuccess)
        // With the token overwritten, fetchGenres still has to return genres and the stored token
        // must differ from "stale", which shows a refreshed token replaced it.
        app.sessionManager.prefs.edit().putString("token", "stale").commit()
        val genres = runBlocking { ChannelRepository(app.sessionManager).fetchGenres() }
        assertTrue(genres.exceptionOrNull().toString(), genres.getOrThrow().isNotEmpty())
        assertNotEquals("stale", app.sessionManager.token)
    }

    @Test
    fun deadPortalSessionLeadsToTheActivationScreen() {
        Activated.store()
        // Replaces the stored credentials with a MAC and login the portal refuses; ApiClient is
        // reset after that, so the following requests start from its reset state.
        app.activationPreferences.saveCredentials("00:1A:79:99:99:99", StandIns.portal, null, null, "x", "y")
        ApiClient.reset()
        app.sessionManager.prefs.edit().putString("token", "stale").commit()
        val genres = runBlocking { ChannelRepository(app.sessionManager).fetchGenres() }
        assertTrue(genres.isFailure)
        // The wait goes through startedActivity so intents drained during polling stay in started.
        settle(3000) { startedActivity(ActivationActivity::class.java) != null }
        assertTrue(started.toString(), startedActivity(ActivationActivity::class.java) != null)
    }

    /** The app comes to the foreground as on a phone: the process lifecycle sees its first activity start. */
    private fun inFront(): ActivityController<MobileMainActivity> {
        // Providers are created before the activity so the process lifecycle sees this first
        // activity start, as on a device.
        ProcessStart.createProviders(app)
        return Robolectric.buildActivity(MobileMainActivity::class.java).setup()
    }

    /** The activity stops and the process lifecycle, after its pause delay, sends the app to the background. */
    private fun toBackground(activity: ActivityController<MobileMainActivity>) {
        activity.pause().stop()
        // ProcessLifecycleOwner moves to CREATED only after a delay following the last stop, so
        // the state is polled instead of read at once.
        settle { ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.CREATED }
    }

    @Test
    fun heartbeatRefusedByBillingRoutesToTheInvalidCodePage() {
        Activated.store()
        val activity = inFront()
        // Coming to the front starts the seat heartbeat; billing refuses it, which opens
        // ActivationActivity with EXTRA_SHOW_INVALID_CODE set and leaves no session token stored.
        settle { startedActivity(ActivationActivity::class.java) != null }
        val page = startedActivity(ActivationActivity::class.java)!!
        assertTrue(page.getBooleanExtra(ActivationActivity.EXTRA_SHOW_INVALID_CODE, false))
        assertNull(SessionTokenStore.getInstance(app).sessionToken)
        // Sending the app to the background at the end stops the lifecycle-driven work.
        toBackground(activity)
    }

    @Test
    fun portalKeepAliveRunsWhileTheAppIsInFront() {
        Activated.store()
        // Taken before inFront so the same instance whose job starts on the foreground move is
        // inspected.
        val helper = SessionHelper.getInstance(app)
        val activity = inFront()
        assertTrue(helper.job?.isActive == true)
        // pingOnce runs one keep-alive directly and must return true while the job is active.
        assertTrue(runBlocking { helper.pingOnce() })
        toBackground(activity)
        // Going to the background sets job back to null, not merely to a cancelled job.
        assertNull(helper.job)
    }

    @Test
    fun portalDialogProbesATypedServerAndSavesIt() {
        val a = Robolectric.buildActivity(ActivationActivity::class.java).setup().get()
        a.findViewById<View>(R.id.activation_server_settings).performClick()
        settle { dialog() != null }
        val window = dialog()!!.window!!.decorView
        (find(window) { it is TextView && it.text == "Backup" }!!.parent.parent as View).performClick()
        (find(window) { it is EditText } as EditText).setText(StandIns.billing)
        // A finished probe shows a line of digits followed by " ms", e.g. "123 ms"; the test waits
        // for it before confirming.
        settle { dialogTexts().any { it.matches(Regex("\\d+ ms")) } }
        assertTrue(dialogTexts().toString(), dialogTexts().any { it.matches(Regex("\\d+ ms")) })
        val d = dialog() as AlertDialog
        // Confirming closes the dialog, stores the typed URL as billingServerUrl and shows the
        // "Portal updated" toast.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { !d.isShowing }
        assertFalse(d.isShowing)
        assertEquals(StandIns.billing, app.activationPreferences.billingServerUrl)
        assertEquals("Portal updated", ShadowToast.getTextOfLatestToast())
    }
}

/*
 * Tests of the settings screen in a landscape tablet configuration, reached through the navigation
 * rail with the MainScreen helper. The tests tap rows by their titles and pick options by their
 * labels. They check the result in three places: the stored SettingsPreferences, the value shown
 * on the row, and a PlaybackActivity or home widget created afterwards that must use the stored
 * choice. The logout test confirms two dialogs, then checks that the activation screen is started
 * and that the stored activation code and MAC address are null.
 */
package com.elrenix.mobile.settings

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.playback.LibVlcPlaybackFragment
import app.session.SettingsPreferences
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.main.MainScreen
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.settings.MobileSettingsFragment
import com.elrenix.mobile.ui.activation.ActivationActivity
import com.elrenix.mobile.ui.playback.PlaybackActivity
import org.junit.Assert.assertEquals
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

/** The settings screen on a tablet (all rows, weather included), reached by the navigation rail: rows stored and read back, logout. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class SettingsTest {

    /**
     * Opens the main screen and taps the settings item; returns the helper so the test can keep
     * driving the same screen.
     */
    private fun openSettings(): MainScreen = MainScreen.open().also { it.tapNavItem(R.id.nav_settings) }

    /**
     * A new SettingsPreferences is built on each access, so every read goes to the stored values.
     */
    private val settings get() = SettingsPreferences(RuntimeEnvironment.getApplication())

    /**
     * Depth-first search for the first EditText in a view tree; returns null when the tree has
     * none.
     */
    private fun editText(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun playerEngineChosenOnScreenIsThePlayerThatStarts() {
        val screen = openSettings()
        screen.tapSettingsRow("Player Engine")
        screen.chooseOption("VLC")
        // The row shows the chosen option's label.
        assertEquals("VLC", screen.settingsRowValue("Player Engine"))

        val intent = Intent(RuntimeEnvironment.getApplication(), PlaybackActivity::class.java)
            .putExtra("stream_url", "http://127.0.0.1:9/live.ts").putExtra("stream_title", "Test")
        // The player activity is created after the engine was chosen, so it reads the stored
        // choice when it starts.
        val player = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().get()
        screen.idle()
        // Only the type of fragment placed in the container is checked; the stream never needs to
        // play.
        assertTrue(player.supportFragmentManager.findFragmentById(R.id.playback_fragment_container) is LibVlcPlaybackFragment)
    }

    @Test
    fun playbackAndSubtitleRowsAreStoredForThePlayer() {
        val screen = openSettings()
        // Resume Playback is a toggle with no option dialog; after one tap the stored value reads
        // false.
        screen.tapSettingsRow("Resume Playback")
        screen.tapSettingsRow("Audio Language")
        // The "Persian" label is stored as the code "fa".
        screen.chooseOption("Persian")
        assertEquals(false, settings.isResumePlayback)
        assertEquals("fa", settings.defaultAudioLanguage)
        screen.tapSettingsRow("Subtitle Size")
        screen.chooseOption("Large")
        screen.tapSettingsRow("Subtitle Color")
        screen.chooseOption("Cyan")
        screen.tapSettingsRow("Subtitle Background")
        screen.chooseOption("None")
        // "Large" is stored as 125, which the player below turns into a 1.25 factor.
        assertEquals(125, settings.subtitleSize)
        // The colour is read as the raw string under the "subtitle_color" key.
        assertEquals("cyan", settings.prefs.getString("subtitle_color", null))
        assertEquals("none", settings.subtitleBackground)
        assertEquals("Large", screen.settingsRowValue("Subtitle Size"))
        // Without a background its colour row goes.
        assertNull(screen.settingsRowValue("Subtitle Background Color"))

        // The player draws its subtitles with them.
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaybackActivity::class.java)
            .putExtra("stream_url", "http://127.0.0.1:9/movie.ts").putExtra("stream_title", "Test")
        // Built after all the subtitle choices, so its SubtitleView is set up from the stored
        // values.
        val subtitles = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().get()
            .findViewById<SubtitleView>(R.id.player_subtitles)
        screen.idle()
        // Reads private SubtitleView fields by reflection. If the library renames them,
        // getDeclaredField throws NoSuchFieldException.
        fun field(name: String) = SubtitleView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(subtitles)
        // Stored size 125 gives the default fraction × 1.25, with a tolerance of 1e-4.
        assertEquals(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * 1.25f, field("defaultTextSize") as Float, 1e-4f)
        // Cyan is expected as opaque ARGB 0xFF00FFFF; toInt is needed because that literal is a
        // Long outside the Int range.
        assertEquals(0xFF00FFFF.toInt(), (field("style") as CaptionStyleCompat).foregroundColor)
        // Shifting right by 24 leaves the alpha byte; 0 means a fully transparent background,
        // matching "None".
        assertEquals(0, (field("style") as CaptionStyleCompat).backgroundColor ushr 24)
    }

    @Test
    fun weatherRowsChangeTheHomeWidget() {
        val screen = openSettings()
        screen.tapSettingsRow("Temperature Unit")
        screen.chooseOption("Fahrenheit")
        screen.tapSettingsRow("Location Mode")
        screen.chooseOption("Manual")
        screen.tapSettingsRow("Manual City")
        // The Manual City dialog holds a text field somewhere in its decor view; the double-bang
        // fails the test if none is found.
        editText(screen.dialog().window!!.decorView)!!.setText("Dubai")
        // The positive button stores the typed city.
        screen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.idle()
        assertEquals("Dubai", screen.settingsRowValue("Manual City"))

        screen.tapNavItem(R.id.nav_home)
        // Once the widget shows Dubai, the Fahrenheit reading is checked: 33.8 × 9/5 + 32 = 92.84,
        // shown rounded as 93°F.
        screen.waitFor("Dubai's weather") { screen.texts().contains("Dubai") }
        // The stand-in's Dubai reads 33.8 °C.
        assertEquals("93°F", screen.text(R.id.weather_temp))
    }

    @Test
    fun logoutLandsOnTheActivationScreenWithTheActivationCleared() {
        val screen = openSettings()
        val app = RuntimeEnvironment.getApplication() as ShowBoxApplication
        // The settings rows are read straight from the adapter's items, not from the drawn views.
        val account = (screen.view<RecyclerView>(R.id.settings_list).adapter as MobileSettingsFragment.SettingsAdapter).items
        assertTrue(account.contains(MobileSettingsFragment.SettingItem.Display("MAC Address", Activated.MAC)))
        assertTrue(account.contains(MobileSettingsFragment.SettingItem.Display("Activation Code", Activated.CODE)))
        screen.tapSettingsRow("Logout")
        // Confirms the settings screen's logout dialog.
        screen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.idle()
        // The main screen asks once more.
        screen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.idle()

        // The shadow returns the intent of the activity started last; its component must be the
        // activation screen.
        val started = shadowOf(screen.activity).nextStartedActivity
        assertEquals(ActivationActivity::class.java.name, started.component!!.className)
        assertTrue(screen.activity.isFinishing)
        // Both activation values must be cleared, not just hidden.
        assertNull(app.activationPreferences.activationCode)
        assertNull(app.activationPreferences.macAddress)
    }
}

/*
 * Tests of the radio screen opened from the home card. Each test calls open() first; it fills the
 * activity and fragment fields, waits for 16 stations and passes every stream URL to
 * AudioScreens.playable. The tests then drive the screen through its station rows, the search box,
 * the now-playing buttons and the sleep-timer dialog. The looper is paused, so after each click
 * the test calls AudioScreens.idle() before it reads any state. The sleep-timer test moves the
 * main looper's clock forward with idleFor instead of waiting in real time.
 */
package com.elrenix.mobile.radio

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.elrenix.mobile.R
import com.elrenix.mobile.audio.AudioScreens
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.elrenix.mobile.ui.radio.MobileRadioFragment
import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment
import com.elrenix.mobile.ui.radio.RadioController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The radio jobs from the home card against the portal stand-in: browse and search, play and step, sleep timer. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = ["app.radio", "app.beldatix"])
class RadioTest {
    /**
     * Set by open(). Every test calls open() before it touches this field, or a lateinit access
     * error is thrown.
     */
    private lateinit var activity: MobileMainActivity
    private lateinit var radio: MobileRadioFragment

    private fun open() {
        activity = AudioScreens.openFromHome(R.string.label_radio)
        radio = AudioScreens.current(activity) as MobileRadioFragment
        // The count of 16 is the same range that the numbering test checks as "1" to "16".
        AudioScreens.waitFor(activity, "stations") { radio.stationAdapter.currentList.size == 16 }
        // Every station's URL goes through playable before any row is clicked.
        radio.stationAdapter.currentList.forEach { AudioScreens.playable(it.streamUrl) }
    }

    /**
     * The names in the current adapter list, so search results can be compared as a plain list.
     */
    private fun shownNames() = radio.stationAdapter.currentList.map { it.name }

    /** Plays the second station from its row; returns the now-playing screen it opens. */
    private fun playSecond(): MobileRadioNowPlayingFragment {
        // Row index 1 is station "2", which is why the playing source is expected to end in
        // radio_2.mp3.
        AudioScreens.rows(radio.stationList)[1].performClick()
        AudioScreens.idle()
        return AudioScreens.current(activity) as MobileRadioNowPlayingFragment
    }

    /**
     * The source path of the player's MediaPlayer. The double-bang throws if there is no player or
     * no source, so a missing stream fails the test with an exception rather than a false
     * assertion.
     */
    private fun playing() = AudioScreens.source(radio.viewModel.getPlayer(activity)!!.mediaPlayer)!!

    @Test
    fun stationsLoadInNumberOrderAndSearchNarrowsThem() {
        open()
        // Numbers are compared as strings, so this also checks numeric order: sorted as text, "10"
        // would come before "2".
        assertEquals((1..16).map { it.toString() }, radio.stationAdapter.currentList.map { it.number })
        val search = radio.requireView().findViewById<EditText>(R.id.search_input)
        search.setText("jazz")
        // The lower-case query must match "City Jazz" and nothing else, so the filter is expected
        // to ignore case.
        AudioScreens.waitFor(activity, "search") { shownNames() == listOf("City Jazz") }
        search.setText("qqq")
        AudioScreens.waitFor(activity, "empty search") { shownNames().isEmpty() }
        // When no station matches, the empty state is shown and its text quotes the query.
        assertEquals(View.VISIBLE, radio.emptyState.visibility)
        assertEquals("No stations match \"qqq\"", radio.emptyText.text.toString())
    }

    @Test
    fun aStationPlaysAndNowPlayingStepsPausesAndResumes() {
        open()
        val np = playSecond()
        assertTrue(playing().endsWith("/media/radio_2.mp3"))
        assertTrue("City Jazz" in AudioScreens.texts(np.requireView()))
        // Trace: station 2, Next gives 3, Prev gives 2, Prev again gives 1.
        np.btnNext.performClick(); AudioScreens.idle()
        assertTrue(playing().endsWith("/media/radio_3.mp3"))
        np.btnPrev.performClick(); AudioScreens.idle()
        np.btnPrev.performClick(); AudioScreens.idle()
        assertTrue(playing().endsWith("/media/radio_1.mp3"))
        // Before the first station comes the last.
        np.btnPrev.performClick(); AudioScreens.idle()
        // One more Prev from station 1 wraps to station 16.
        assertTrue(playing().endsWith("/media/radio_16.mp3"))
        // Index 15 is the sixteenth station, whose name must now be on the now-playing screen.
        assertTrue(radio.stationAdapter.currentList[15].name in AudioScreens.texts(np.requireView()))
        // One player reference is kept, so both play/pause toggles are checked on the same
        // MediaPlayer.
        val player = radio.viewModel.getPlayer(activity)!!
        np.btnPlayPause.performClick(); AudioScreens.idle()
        assertFalse(player.mediaPlayer!!.isPlaying)
        np.btnPlayPause.performClick(); AudioScreens.idle()
        assertTrue(player.mediaPlayer!!.isPlaying)
    }

    @Test
    fun theSleepTimerCountsDownAndStopsPlayback() {
        open()
        val np = playSecond()
        // Opens the sleep-timer choice list as an AlertDialog.
        np.toolbar.menu.performIdentifierAction(R.id.action_sleep_timer, 0); AudioScreens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // List item 1 is the choice that shows "Sleep in 15:00" below.
        shadowOf(dialog.listView).performItemClick(1); AudioScreens.idle()
        assertTrue("Sleep in 15:00" in AudioScreens.texts(np.requireView()))
        // Moves the paused looper's clock 5 s, so the countdown reads 15:00 − 0:05 = 14:55.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("Sleep in 14:55" in AudioScreens.texts(np.requireView()))
        val player = radio.viewModel.getPlayer(activity)!!
        assertEquals(RadioController.PlaybackState.PLAYING, player.playerState)
        // Fifteen more minutes is longer than the 14:55 left, so the timer has fired and playback
        // must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertEquals(RadioController.PlaybackState.STOPPED, player.playerState)
    }
}

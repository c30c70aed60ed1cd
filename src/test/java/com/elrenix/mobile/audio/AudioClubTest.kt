/*
 * Opens the audio club from the home screen through AudioScreens and checks its flows against the
 * portal data: four albums and five genre chips, an album's tracks, playback with the mini player
 * and the MediaPlaybackService notification, repeat and shuffle, and the sleep timer. open sets
 * activity and club, which every other helper reads, so each test calls it first; vm reads the
 * fragment's view model on every use. openStaticBloom gives each track's stream a chosen length,
 * which lets the tests reach a track's end by advancing the looper. source reduces the player's
 * data source to a file name so each step can wait for the expected track.
 */
package com.elrenix.mobile.audio

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.beldatix.BeldaTixViewModel
import com.elrenix.mobile.R
import com.elrenix.mobile.playback.MediaPlaybackService
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The audio-club jobs from the home card against the portal stand-in: albums and genres, an
 * album's tracks, playing with the mini player and the notification, shuffle and repeat, sleep timer.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = ["app.beldatix"])
class AudioClubTest {
    /**
     * lateinit: any helper used before open throws.
     */
    private lateinit var activity: MobileMainActivity
    private lateinit var club: MobileBeldaTixFragment
    private val vm: BeldaTixViewModel get() = club.viewModel

    private fun open() {
        activity = AudioScreens.openFromHome(R.string.label_audio_club)
        club = AudioScreens.current(activity) as MobileBeldaTixFragment
        // Waits until both adapters are filled: 4 albums in the grid and 5 genre chips.
        AudioScreens.waitFor(activity, "albums and genres") {
            (grid().adapter?.itemCount ?: 0) == 4 && (chips().adapter?.itemCount ?: 0) == 5
        }
    }

    private fun grid() = club.requireView().findViewById<RecyclerView>(R.id.album_grid)
    private fun chips() = club.requireView().findViewById<RecyclerView>(R.id.category_chips)

    /**
     * Album names in row order, read from each row's album_name view.
     */
    private fun albumNames() = AudioScreens.rows(grid()).map { it.findViewById<TextView>(R.id.album_name).text.toString() }

    /** Opens the album "Static Bloom" (tracks Wires, Open Road) whose tracks play as streams of [durationMs]. */
    private fun openStaticBloom(durationMs: Int = 200_000) {
        AudioScreens.rows(grid()).first { it.findViewById<TextView>(R.id.album_name).text == "Static Bloom" }.performClick()
        AudioScreens.waitFor(activity, "tracks") { (club.trackList.adapter?.itemCount ?: 0) == 2 }
        // Runs after the tracks load, since the stream URLs come from vm.tracks.
        vm.tracks.value!!.forEach { AudioScreens.playable(it.streamUrl, durationMs) }
    }

    private fun playFirstTrack() {
        AudioScreens.rows(club.trackList)[0].performClick()
        AudioScreens.waitFor(activity, "playing") { vm.playing.value == true }
    }

    /**
     * Keeps only the part after the last slash, e.g. ".../track_21.mp3" gives "track_21.mp3"; the
     * !! fails if the player has no source.
     */
    private fun source() = AudioScreens.source(vm.audioPlayer.mediaPlayer)!!.substringAfterLast('/')

    /**
     * The now-playing panel lives in the club's child fragment manager, not the activity's.
     */
    private fun nowPlaying() =
        club.childFragmentManager.findFragmentById(R.id.now_playing_host) as MobileAudioNowPlayingFragment

    /**
     * Clicks the view with [id] inside [view], then waits until [until] holds.
     */
    private fun tap(view: View, id: Int, until: () -> Boolean) {
        view.findViewById<View>(id).performClick()
        AudioScreens.waitFor(activity, "after a tap") { until() }
    }

    @Test
    fun albumsLoadAndAGenreChipNarrowsThem() {
        open()
        // The Rock chip narrows the four albums to two; Blues has none and must leave the grid
        // empty.
        assertEquals(listOf("Blue Hours", "Static Bloom", "Four Rooms", "Smoke and Brass"), albumNames())
        AudioScreens.rows(chips()).first { it.findViewById<TextView>(R.id.chip_text).text == "Rock" }.performClick()
        AudioScreens.waitFor(activity, "rock albums") { grid().adapter?.itemCount == 2 }
        assertEquals(listOf("Static Bloom", "Smoke and Brass"), albumNames())
        AudioScreens.rows(chips()).first { it.findViewById<TextView>(R.id.chip_text).text == "Blues" }.performClick()
        AudioScreens.waitFor(activity, "no blues albums") { grid().adapter?.itemCount == 0 }
    }

    @Test
    fun anAlbumListsItsTracks() {
        open()
        openStaticBloom()
        val texts = AudioScreens.texts(club.trackList)
        // Passes only if both titles are present and Wires comes first: a missing Wires gives -1,
        // and a missing Open Road gives the empty range 0 until -1.
        assertTrue(texts.indexOf("Wires") in 0 until texts.indexOf("Open Road"))
    }

    @Test
    fun everyAlbumOpenedAfterGoingBackShowsItsTracks() {
        open()
        for (name in listOf("Static Bloom", "Blue Hours", "Four Rooms")) {
            AudioScreens.rows(grid()).first { it.findViewById<TextView>(R.id.album_name).text == name }.performClick()
            // The list must have rows, be shown and sit in a fully opaque container before going
            // back.
            AudioScreens.waitFor(activity, "the tracks of $name in view") {
                (club.trackList.adapter?.itemCount ?: 0) > 0 && club.trackList.isShown && club.trackListContainer.alpha == 1f
            }
            // Back hides the track container (GONE) and shows the grid again before the next album
            // is opened.
            tap(club.requireView(), R.id.btn_back) { club.trackListContainer.visibility == View.GONE && grid().isShown }
        }
    }

    @Test
    fun withTheSheetClosedTheMiniPlayerIsInViewAndActs() {
        open()
        openStaticBloom()
        playFirstTrack()
        val sheet = club.requireView().findViewById<View>(R.id.np_sheet)
        val behavior = club.bottomSheetBehavior!!
        // Playing a track leaves the sheet expanded; back collapses it without leaving the club.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        activity.onBackPressedDispatcher.onBackPressed()
        AudioScreens.waitFor(activity, "the sheet closed") { behavior.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertTrue(club.miniPlayer.isShown)
        // The collapsed sheet's top is at or below the mini player's bottom, so it does not cover
        // the mini player.
        assertTrue(sheet.top >= club.miniPlayer.bottom)
        tap(club.requireView(), R.id.btn_mini_play_pause) { vm.playing.value == false }
        club.miniPlayer.performClick()
        AudioScreens.waitFor(activity, "the sheet open") { behavior.state == BottomSheetBehavior.STATE_EXPANDED }
    }

    @Test
    fun aTrackPlaysWithTheMiniPlayerAndTheNotificationsControls() {
        open()
        openStaticBloom()
        playFirstTrack()
        assertEquals("track_21.mp3", source())
        assertEquals("Wires", club.miniPlayerTitle.text.toString())
        // Playing starts MediaPlaybackService; the test builds the service from that intent and
        // runs its start command itself.
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(MediaPlaybackService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(MediaPlaybackService::class.java, started).create().startCommand(0, 1).get()
        AudioScreens.idle()
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single: exactly one notification must be posted.
        fun notification(): Notification = shadowOf(manager).allNotifications.single()
        assertEquals("Wires", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Replays the saved intent of the notification action with that title through
        // onStartCommand, as a tap on the action would deliver it.
        fun act(title: String) =
            service.onStartCommand(shadowOf(notification().actions.first { it.title == title }.actionIntent).savedIntent, 0, 2)

        tap(club.requireView(), R.id.btn_mini_next) { source() == "track_22.mp3" && vm.playing.value == true }
        assertEquals("Open Road", club.miniPlayerTitle.text.toString())
        act("Previous")
        AudioScreens.waitFor(activity, "previous") { source() == "track_21.mp3" && vm.playing.value == true }
        tap(club.requireView(), R.id.btn_mini_play_pause) { vm.playing.value == false }
        // Pausing stops the media player itself, not only the playing flag.
        assertFalse(vm.audioPlayer.mediaPlayer!!.isPlaying)
        act("Play")
        AudioScreens.waitFor(activity, "resumed") { vm.playing.value == true }
        act("Next")
        AudioScreens.waitFor(activity, "next") { source() == "track_22.mp3" }
        assertEquals("Open Road", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun repeatAndShuffleSetTheOrder() {
        open()
        // Two-second tracks, so advancing the looper 3 seconds passes a track's end.
        openStaticBloom(durationMs = 2_000)
        playFirstTrack()
        val np = nowPlaying().requireView()
        tap(np, R.id.btn_np_next) { source() == "track_22.mp3" }
        // Repeat off: next stays on the last track, and its end stops playback.
        tap(np, R.id.btn_np_next) { true }
        assertEquals("Open Road", vm.currentTrack.value!!.name)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AudioScreens.waitFor(activity, "end of the last track") { vm.playing.value == false }
        // In this test repeat taps go to ALL, then ONE, then back to NONE.
        tap(np, R.id.btn_np_repeat) { vm.repeatMode.value == BeldaTixViewModel.RepeatMode.ALL }
        // With ALL, next on the last track wraps to the first, track_21.
        tap(np, R.id.btn_np_next) { source() == "track_21.mp3" && vm.playing.value == true }
        tap(np, R.id.btn_np_repeat) { vm.repeatMode.value == BeldaTixViewModel.RepeatMode.ONE }
        // With ONE, once the 2-second track ends the same track plays again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AudioScreens.waitFor(activity, "the same track again") { vm.playing.value == true }
        assertEquals("Wires", vm.currentTrack.value!!.name)
        tap(np, R.id.btn_np_shuffle) { vm.shuffleEnabled.value == true }
        // The shuffled order is random, so only its members are checked and the last step branches
        // on it.
        val order = vm.shuffledQueue.map { it.name }
        assertEquals(setOf("Wires", "Open Road"), order.toSet())
        tap(np, R.id.btn_np_repeat) { vm.repeatMode.value == BeldaTixViewModel.RepeatMode.NONE }
        // Wires is current; if it is last in the shuffled queue with repeat NONE, next stays on
        // it, otherwise next moves to track_22.
        if (order.last() == "Wires") {
            tap(np, R.id.btn_np_next) { true }
            assertEquals("Wires", vm.currentTrack.value!!.name)
        } else {
            tap(np, R.id.btn_np_next) { source() == "track_22.mp3" }
        }
    }

    @Test
    fun theSleepTimerStopsPlayback() {
        open()
        // One-hour tracks, so the track's end cannot stop playback before the timer does.
        openStaticBloom(durationMs = 3_600_000)
        playFirstTrack()
        val np = nowPlaying().requireView()
        np.findViewById<View>(R.id.btn_np_overflow).performClick(); AudioScreens.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.row_sleep_timer).performClick(); AudioScreens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Index 1 of the timer list is expected to give a countdown between 840,000 and 900,000
        // ms, i.e. 14 to 15 minutes.
        shadowOf(dialog.listView).performItemClick(1); AudioScreens.idle()
        assertTrue(vm.countdownRemaining.value!! in 14 * 60_000L..15 * 60_000L)
        // After 14 minutes playback continues; one more minute and a second passes the 15-minute
        // mark, and both the flag and the media player stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))
        assertEquals(true, vm.playing.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1))
        assertEquals(false, vm.playing.value)
        assertFalse(vm.audioPlayer.mediaPlayer!!.isPlaying)
    }
}

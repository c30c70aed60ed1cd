/*
 * Tests the limits playback keeps, using the same PlayerRun setup as the job tests. The cases are
 * the end of an item with and without auto-play, seek taps clamped at the item's length, and audio
 * sync held to one second. Others are fallback from ExoPlayer to LibVLC for broken on-demand and
 * live links, a geo block that refuses to open a movie, and back closing only the track menu.
 * Outcomes are read from the player, the activity's finishing flag, the latest toast and stored
 * positions.
 */
package com.elrenix.mobile.playback

import app.playback.ExoPlaybackFragment
import app.playback.LibVlcPlaybackFragment
import app.session.GeoBlockChecker
import app.session.PlaybackPositionManager
import com.elrenix.mobile.R
import com.elrenix.mobile.playback.PlayerRun.Companion.play
import com.elrenix.mobile.playback.PlayerRun.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The rules playback rests on: end of an item, chained seeks, the sync range, the engine fallback, the live retry, the geo block and the track menu's back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
class PlaybackRulesTest {

    @Test
    fun watchedEpisodeEndAutoPlaysTheNextAndForgetsItsPosition() {
        val run = PlayerRun("vlc")
        val f = run.startVlc(run.episodeIntent())
        val first = f.streamUrl!!
        // A position is stored for the first episode so the test can see it erased once the
        // episode ends.
        PlaybackPositionManager(run.app).savePosition(first, 1000L, f.mediaPlayer!!.length, "Arrival")
        // Playing one second past the length makes sure the end is reached.
        play(f.mediaPlayer!!.length + 1000)
        waitUntil("episode 2") { run.vlc().streamTitle == "Low Tide" && run.vlc().playbackStarted }
        assertTrue(run.vlc().mediaPlayer!!.media!!.uri.toString().endsWith("/media/file_141201.ts"))
        assertEquals(0L, PlaybackPositionManager(run.app).getPosition(first))
    }

    /**
     * With auto-play off, reaching the end finishes the activity instead of moving on.
     */
    @Test
    fun watchedEndWithoutAutoPlayClosesThePlayer() {
        val run = PlayerRun("vlc")
        run.startVlc(run.episodeIntent(autoPlay = false))
        play(run.vlc().mediaPlayer!!.length + 1000)
        assertTrue(run.activity.isFinishing)
    }

    @Test
    fun seekTapsChainFromTheLastTargetAndStopAtTheEnd() {
        val run = PlayerRun("vlc")
        val f = run.startVlc(run.movieIntent())
        // Pausing stops time moving between taps, so exact times can be compared.
        run.tap(R.id.btn_play_pause)
        val length = f.mediaPlayer!!.length
        // With a length of 60 000 ms this makes 7 taps, aiming at 70 000. The time must stop at 60
        // 000, and a back tap from there must land at 50 000, which shows taps chain from the
        // clamped target.
        repeat((length / 10_000 + 1).toInt()) { run.tap(R.id.btn_seek_forward) }
        assertEquals(length, f.mediaPlayer!!.time)
        run.tap(R.id.btn_seek_back)
        assertEquals(length - 10_000, f.mediaPlayer!!.time)
    }

    @Test
    fun audioSyncStaysWithinOneSecond() {
        val run = PlayerRun("vlc")
        val f = run.startVlc(run.movieIntent())
        // At 50 ms a step, 22 taps would be 1 100 ms, but the delay stays at 1000 ms, set on
        // LibVLC as 1 000 000.
        repeat(22) { run.tap(R.id.btn_audio_sync_plus) }
        assertEquals(1000, f.audioSyncDelayMs)
        assertEquals(1_000_000L, f.mediaPlayer!!.audioDelay)
    }

    @Test
    fun aBrokenItemFallsBackOnceThenClosesWithTheDroppedToast() {
        val run = PlayerRun("exoplayer")
        // The link is pointed at file_missing.ts so the item cannot be opened by either engine.
        val missing = run.vodLink("101").playbackUrl.replace("file_101.ts", "file_missing.ts")
        run.open(run.movieIntent(missing))
        waitUntil("LibVLC fallback") { run.fragment is LibVlcPlaybackFragment }
        // After the single switch to LibVLC also fails, the activity finishes and shows the
        // dropped-connection toast.
        waitUntil("closed") { run.activity.isFinishing }
        assertEquals(run.app.getString(R.string.playback_connection_dropped_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backWithTheTrackMenuOpenClosesOnlyTheMenu() {
        val run = PlayerRun("vlc")
        run.open(run.movieIntent())
        val f = run.vlc()
        waitUntil("subtitles") { f.subtitleTracks.size >= 2 }
        run.tap(R.id.btn_tracks)
        assertTrue(f.trackMenuVisible)
        // With the track menu open, back only hides the menu and the activity keeps running.
        run.activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(f.trackMenuVisible)
        assertFalse(run.activity.isFinishing)
    }

    @Test
    fun aLiveChannelExoPlayerCantOpenIsRetriedThenHandedToLibVlc() {
        val run = PlayerRun("exoplayer")
        val intent = run.channelIntent(0)
        val missing = intent.getStringExtra("stream_url")!!.replace("ch_1.ts", "ch_missing.ts")
        // Only the stream URL is changed; the channel lists in the intent stay as built.
        run.open(intent.putExtra("stream_url", missing))
        assertTrue(run.fragment is ExoPlaybackFragment)
        waitUntil("LibVLC fallback") { run.fragment is LibVlcPlaybackFragment }
        // LibVLC receives the same URL that ExoPlayer could not open.
        assertEquals(missing, run.vlc().streamUrl)
    }

    @Test
    fun aGeoBlockedAccountCantOpenAMovie() {
        val run = PlayerRun("vlc")
        // The stored state is blocked, with "itv" as the only available service.
        GeoBlockChecker(run.app).apply {
            saveAvailableServices(listOf("itv"))
            setState(true)
        }
        run.open(run.movieIntent())
        // No wait is needed, because the activity is already finishing once setup returns.
        assertTrue(run.activity.isFinishing)
        assertEquals(run.app.getString(R.string.home_video_club_geo_blocked), ShadowToast.getTextOfLatestToast())
    }
}

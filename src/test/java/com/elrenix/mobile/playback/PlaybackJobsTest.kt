/*
 * Each test builds a PlayerRun, which stores the engine name as the playback engine preference. It
 * then opens PlaybackActivity with an intent built from portal links or local media files and
 * drives the fragment's buttons, track menu or gesture layer. Results are read from the engine's
 * own object: LibVLC's mediaPlayer or ExoPlayer's player. PlayerRun.play moves the main looper's
 * clock, while waitUntil polls in real time for work on other threads. Stored effects are read
 * back through PlaybackPositionManager and SettingsPreferences built on the same application.
 */
package com.elrenix.mobile.playback

import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.Player
import app.playback.ExoPlaybackFragment
import app.playback.LibVlcPlaybackFragment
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

/** One test per full-screen playback job, from the activated state, against the portal and LibVLC stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
class PlaybackJobsTest {

    /**
     * Throws if no media item is set yet, so tests call it only after waiting for playback.
     */
    private fun ExoPlaybackFragment.uri() = player!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    @Test
    fun vlcChannelPlaysThePortalLinkAndZapsToTheNextChannel() {
        val run = PlayerRun("vlc")
        // Index 0 opens the first of three channels, whose portal link ends in ch_1.ts.
        run.open(run.channelIntent(0))
        val f = run.vlc()
        waitUntil("playing") { f.playerState == LibVlcPlaybackFragment.PlayerState.PLAYING }
        assertTrue(f.mediaPlayer!!.media!!.uri.toString().endsWith("/media/ch_1.ts"))
        assertFalse("a channel has no end", f.mediaPlayer!!.isSeekable)
        // The next-channel button moves to index 1, whose name in PlayerRun.NAMES is "Metro 24".
        run.tap(R.id.btn_channel_next)
        waitUntil("zapped") { f.mediaPlayer!!.media!!.uri.toString().endsWith("/media/ch_2.ts") && f.mediaPlayer!!.isPlaying }
        assertEquals("Metro 24", f.titleView!!.text.toString())
    }

    @Test
    fun exoChannelPlaysThePortalLinkAndZapsToTheNextChannel() {
        val run = PlayerRun("exoplayer")
        run.open(run.channelIntent(0))
        val f = run.exo()
        waitUntil("playing") { f.player?.isPlaying == true }
        assertTrue(f.uri().endsWith("/media/ch_1.ts"))
        run.tap(R.id.btn_channel_next)
        waitUntil("zapped") { f.uri().endsWith("/media/ch_2.ts") && f.player!!.isPlaying }
        assertEquals("Metro 24", f.playbackTitle!!.text.toString())
        // After 15 s of looper time, the same fragment must still be shown and playing, so a live
        // channel is neither ended nor handed to another engine.
        play(15_000)
        assertTrue("a live channel keeps playing on ExoPlayer", run.fragment === f && f.player!!.isPlaying)
    }

    @Test
    fun movieOpensWithThePortalLinkOnExoPlayer() {
        val run = PlayerRun("exoplayer")
        // The link is resolved by the test before the intent is built, and ExoPlayer's item URI
        // must match it exactly.
        val link = run.vodLink("101")
        run.open(run.movieIntent())
        val f = run.exo()
        waitUntil("playing") { f.player?.isPlaying == true }
        assertEquals(link.playbackUrl, f.uri())
    }

    @Test
    fun vlcNextEpisodePlaysTheLinkThePortalResolvesForIt() {
        val run = PlayerRun("vlc")
        run.startVlc(run.episodeIntent())
        run.tap(R.id.btn_next_episode)
        // The safe cast keeps the wait polling while the container holds anything other than a
        // LibVLC fragment.
        waitUntil("episode 2") { (run.fragment as? LibVlcPlaybackFragment)?.playbackStarted == true && run.vlc().streamTitle == "Low Tide" }
        assertTrue(run.vlc().mediaPlayer!!.media!!.uri.toString().endsWith("/media/file_141201.ts"))
    }

    @Test
    fun exoNextEpisodePlaysTheLinkThePortalResolvesForIt() {
        val run = PlayerRun("exoplayer")
        run.open(run.episodeIntent())
        waitUntil("playing") { run.exo().player?.isPlaying == true }
        run.tap(R.id.btn_next_episode)
        waitUntil("episode 2") { run.exo().let { it.streamTitle == "Low Tide" && it.player?.isPlaying == true } }
        assertTrue(run.exo().uri().endsWith("/media/file_141201.ts"))
    }

    @Test
    fun vlcPlayPauseSeekAndAspectRatioActOnThePlayer() {
        val run = PlayerRun("vlc")
        val f = run.startVlc(run.movieIntent())
        // Play/pause is checked straight after each tap, because tap runs the looper until idle.
        run.tap(R.id.btn_play_pause)
        assertFalse(f.mediaPlayer!!.isPlaying)
        run.tap(R.id.btn_play_pause)
        assertTrue(f.mediaPlayer!!.isPlaying)
        val t0 = f.mediaPlayer!!.time
        run.tap(R.id.btn_seek_forward)
        run.tap(R.id.btn_seek_forward)
        // Two forward taps move 20 s. The 500 ms margin allows for playback time passing between
        // the taps.
        assertTrue(f.mediaPlayer!!.time in t0 + 20_000..t0 + 20_500)
        run.tap(R.id.btn_seek_back)
        assertTrue(f.mediaPlayer!!.time in t0 + 10_000..t0 + 10_500)
        // One tap of the aspect ratio button gives scale 1.25, labelled "Zoom".
        run.tap(R.id.btn_aspect_ratio)
        assertEquals(1.25f, f.mediaPlayer!!.scale)
        assertEquals("Zoom", f.aspectRatioText!!.text.toString())
    }

    @Test
    fun vlcPortalMovieShowsItsLengthAndOffersItsAudioTrack() {
        val run = PlayerRun("vlc")
        val f = run.startVlc(run.movieIntent())
        // One second of looper time is enough for the duration label to read the movie's length as
        // 1:00.
        play(1000)
        assertEquals("1:00", f.durationLabel!!.text.toString())
        // Row 0 under audio is the movie's single track, and choosing it sets that track on the
        // player.
        run.chooseTrack(R.id.track_category_audio, 0)
        assertEquals(f.audioTracks.single().id, f.mediaPlayer!!.audioTrack)
    }

    @Test
    fun exoPlayPauseSeekAndAspectRatioActOnThePlayer() {
        val run = PlayerRun("exoplayer")
        // The MP3 file is used because ExoPlayer plays it under Robolectric. The test waits for
        // READY, not playing, because it checks playWhenReady.
        run.open(run.movieIntent(run.mp3File()))
        val f = run.exo()
        waitUntil("ready") { f.player?.playbackState == Player.STATE_READY }
        run.tap(R.id.btn_play_pause)
        assertFalse(f.player!!.playWhenReady)
        run.tap(R.id.btn_play_pause)
        assertTrue(f.player!!.playWhenReady)
        val t0 = f.player!!.currentPosition
        run.tap(R.id.btn_seek_forward)
        run.tap(R.id.btn_seek_forward)
        assertTrue(f.player!!.currentPosition in t0 + 20_000..t0 + 20_500)
        run.tap(R.id.btn_seek_back)
        assertTrue(f.player!!.currentPosition in t0 + 10_000..t0 + 10_500)
        run.tap(R.id.btn_aspect_ratio)
        // On ExoPlayer, one aspect tap sets the frame's resize mode to zoom instead of scaling the
        // player.
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM, f.aspectRatioFrame!!.resizeMode)
    }

    @Test
    fun vlcSubtitleChoiceActsOnThePlayerAndIsKeptForTheItem() {
        val run = PlayerRun("vlc")
        val intent = run.movieIntent()
        run.open(intent)
        val f = run.vlc()
        // The menu lists three subtitle entries once both portal subtitles have loaded.
        waitUntil("both portal subtitles loaded") { f.subtitleTracks.size == 3 }
        // Row 2 maps to LibVLC track id 1001.
        run.chooseTrack(R.id.track_category_subtitle, 2)
        assertEquals(1001, f.mediaPlayer!!.spuTrack)
        // Pausing, stopping and destroying the activity drives the same lifecycle a user leaving
        // would. Reopening with the same intent must bring back 1001 within 2 s, which shows the
        // choice is kept per item.
        run.controller!!.pause().stop().destroy()
        val g = run.open(intent).vlc()
        waitUntil("subtitles again") { g.subtitleTracks.size == 3 }
        waitUntil("choice restored", 2000) { g.mediaPlayer!!.spuTrack == 1001 }
    }

    @Test
    fun vlcAudioTrackChoiceActsOnThePlayerAndIsKeptForTheItem() {
        val run = PlayerRun("vlc")
        // A master playlist with English and French renditions gives LibVLC two audio tracks to
        // choose from.
        val url = run.hlsWithTwoAudioTracks()
        run.open(run.movieIntent(url))
        val f = run.vlc()
        waitUntil("started") { f.playbackStarted && f.audioTracks.size == 2 }
        run.chooseTrack(R.id.track_category_audio, 1)
        assertEquals(f.audioTracks[1].id, f.mediaPlayer!!.audioTrack)
        // The choice is stored under the playlist URL that was played.
        assertEquals(f.audioTracks[1].id, PlaybackPositionManager(run.app).getAudioSelection(url)!!.trackId)
    }

    @Test
    fun exoSubtitleChoiceSelectsTheSideloadedTrack() {
        val run = PlayerRun("exoplayer")
        run.open(run.movieIntent(run.mp3File()))
        val f = run.exo()
        waitUntil("ready") { f.player?.playbackState == Player.STATE_READY }
        // Portal subtitles are side-loaded, so they show up as tracks only after the player is
        // ready.
        waitUntil("portal subtitles as tracks") { f.subtitleTracks.size == 3 }
        run.chooseTrack(R.id.track_category_subtitle, 2)
        // Track selection takes effect on ExoPlayer's thread, so the test polls for a selected
        // text group whose format is labelled "Persian".
        waitUntil("selected", 3000) {
            f.player!!.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected && it.getTrackFormat(0).label == "Persian" }
        }
    }

    @Test
    fun vlcPositionIsSavedOnLeavingAndOfferedOnReopening() {
        val run = PlayerRun("vlc")
        val intent = run.movieIntent()
        run.startVlc(intent)
        // 30 s of looper time plays the movie to about 0:30. Destroying the activity must store a
        // position within 1 s of 30 000 under the portal link.
        play(30_000)
        run.controller!!.pause().stop().destroy()
        val saved = PlaybackPositionManager(run.app).getPosition(run.vodLink("101").playbackUrl)
        assertTrue(saved in 29_000..31_000)
        val g = run.startVlc(intent)
        // On reopening, playback starts at or past the stored position, and the overlay offers the
        // resume point.
        assertTrue(g.mediaPlayer!!.time >= saved)
        assertEquals("Resuming from 0:30", g.infoOverlay!!.text.toString())
    }

    @Test
    fun exoPositionIsSavedOnLeavingAndOfferedOnReopening() {
        val run = PlayerRun("exoplayer")
        val intent = run.movieIntent()
        run.open(intent)
        val p = run.exo().player!!
        // ExoPlayer's own thread moves the position and may trail the test's clock, so the test waits for the position itself.
        waitUntil("10 s played") { p.currentPosition >= 10_000 }
        // Leaving through the lifecycle stores the position. The 9 000 floor allows for the stored
        // value trailing the 10 s reached.
        run.controller!!.pause().stop().destroy()
        val saved = PlaybackPositionManager(run.app).getPosition(run.vodLink("101").playbackUrl)
        assertTrue("saved $saved", saved >= 9_000)
        run.open(intent)
        val g = run.exo()
        waitUntil("ready again") { g.player?.playbackState == Player.STATE_READY }
        assertTrue(g.player!!.currentPosition >= saved)
        // On ExoPlayer the resume notice appears in the subtitle overlay; only its prefix is
        // checked, because the exact second can vary.
        assertTrue(g.subtitleOverlay!!.text.startsWith("Resuming from 0:"))
    }

    /** One touch over the video through [points] (fractions of its size), down to up. */
    private fun PlayerRun.touch(vararg points: Pair<Float, Float>) {
        // Points are fractions of the gesture layer's size. All events share one down time and are
        // spaced 20 ms apart.
        val layer = fragment!!.requireView().findViewById<View>(R.id.player_gesture_layer)
        val down = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            layer.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, action, x * layer.width, y * layer.height, 0))
        }
        // 500 ms of looper time lets any delayed gesture handling, such as tap detection, run
        // before the caller checks.
        play(500)
    }

    @Test
    fun gesturesOverTheVideoToggleTheControlsSeekAndSetTheVolume() {
        val run = PlayerRun("vlc")
        val f = run.startVlc(run.movieIntent())
        val shown = f.controlsVisible
        // A down and an up at the centre make a tap, which flips the controls' visibility.
        run.touch(0.5f to 0.5f, 0.5f to 0.5f)
        assertEquals(!shown, f.controlsVisible)
        val t0 = f.mediaPlayer!!.time
        // A horizontal drag across a quarter of the width, from 0.2 to 0.45, seeks about 30 s; the
        // range allows 1 s either way plus a little playback time.
        run.touch(0.2f to 0.5f, 0.3f to 0.5f, 0.45f to 0.5f, 0.45f to 0.5f)
        assertTrue(f.mediaPlayer!!.time in t0 + 29_000..t0 + 31_500)
        val audio = run.app.getSystemService(AudioManager::class.java)
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // An upward drag on the right side, from 0.9 to 0.5 of the height, must raise the music
        // stream volume.
        run.touch(0.8f to 0.9f, 0.8f to 0.7f, 0.8f to 0.5f, 0.8f to 0.5f)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume)
    }

    @Test
    fun audioAndSubtitleSyncStepsActOnThePlayerAndAreStored() {
        val run = PlayerRun("vlc")
        val f = run.startVlc(run.movieIntent())
        run.tap(R.id.btn_audio_sync_plus)
        run.tap(R.id.btn_audio_sync_plus)
        // Two taps give 100 ms. It is stored as 100 ms but set on LibVLC as 100 000, a thousand
        // times the stored value.
        assertEquals(100_000L, f.mediaPlayer!!.audioDelay)
        assertEquals(100, app.session.SettingsPreferences(run.app).audioSyncDelayMs)
        run.tap(R.id.btn_subtitle_sync_minus)
        // One minus tap gives -50 ms, set on the player as -50 000.
        assertEquals(-50_000L, f.mediaPlayer!!.spuDelay)
        assertEquals(-50, app.session.SettingsPreferences(run.app).subtitleSyncDelayMs)
    }

    @Test
    fun backLeavesThePlayer() {
        val run = PlayerRun("vlc")
        run.startVlc(run.movieIntent())
        // With no menu open, back finishes the activity.
        run.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(run.activity.isFinishing)
    }
}

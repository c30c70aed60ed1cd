package com.elrenix.mobile.playback

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.playback.EpisodeInfo
import app.playback.ExoPlaybackFragment
import app.playback.LibVlcPlaybackFragment
import app.repository.VodRepository
import app.session.Result
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.PlaybackResult
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.playback.PlaybackActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Shared steps of the playback tests: the activated start, portal links, local media files and the player screen. */
internal class PlayerRun(engine: String) {
    val app: ShowBoxApplication = Activated.store() as ShowBoxApplication
    var controller: ActivityController<PlaybackActivity>? = null

    init {
        app.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE).edit().putString("playback_engine", engine).commit()
    }

    val activity: PlaybackActivity get() = controller!!.get()
    val fragment: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.playback_fragment_container)
    fun vlc() = fragment as LibVlcPlaybackFragment
    fun exo() = fragment as ExoPlaybackFragment

    /** Opens [intent] with the LibVLC engine and waits until its playback has started. */
    fun startVlc(intent: Intent): LibVlcPlaybackFragment {
        open(intent)
        waitUntil("started") { vlc().playbackStarted }
        return vlc()
    }

    fun open(intent: Intent): PlayerRun {
        controller = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup()
        return this
    }

    fun tap(id: Int) {
        fragment!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the track menu on [category] and taps its option row [row]. */
    fun chooseTrack(category: Int, row: Int) {
        tap(R.id.btn_tracks)
        tap(category)
        val list = fragment!!.requireView().findViewById<RecyclerView>(R.id.track_options_list)
        waitUntil("menu rows", 3000) { list.adapter!!.itemCount > row }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(row).performClick()
        idle()
    }

    /** A channel link the portal resolves through the app's ChannelRepository, with the channel list as live TV hands it on. */
    fun channelIntent(index: Int): Intent {
        val cmds = arrayListOf("ffmpeg http://localhost/ch/1_", "ffmpeg http://localhost/ch/2_", "ffmpeg http://localhost/ch/3_")
        val url = runBlocking { app.channelRepository.getPlaybackLink(cmds[index]) }.getOrThrow()
        return Intent(app, PlaybackActivity::class.java)
            .putExtra("stream_url", url)
            .putExtra("stream_title", NAMES[index])
            .putExtra("extra_show_controls_on_start", false)
            .putExtra("extra_is_live", true)
            .putStringArrayListExtra("extra_channel_ids", arrayListOf("1", "2", "3"))
            .putStringArrayListExtra("extra_channel_cmds", cmds)
            .putStringArrayListExtra("extra_channel_names", ArrayList(NAMES))
            .putExtra("extra_current_channel_index", index)
    }

    fun vodLink(fileId: String, series: String? = null): PlaybackResult {
        val r = runBlocking { VodRepository(app.sessionManager).getVodPlaybackLinkWithSubtitles(fileId, series) }
        return (r as Result.Success<*>).data as PlaybackResult
    }

    /** The movie "Iron Coast" as the file picker starts it, with [url] or the portal's link and subtitles. */
    fun movieIntent(url: String? = null): Intent {
        val link = vodLink("101")
        return PlaybackActivity.IntentBuilder.createMovieIntent(app, url ?: link.playbackUrl, "Iron Coast", true, link.subtitleFiles, "Action", true, false, 128)
    }

    /** Episode 1 of "Harbor Lights" season 1, played from [url] or the portal's link, with its next episodes. */
    fun episodeIntent(url: String? = null, autoPlay: Boolean = true, episodes: Int = 3): Intent {
        val link = vodLink("141101", "1")
        val eps = arrayListOf(EpisodeInfo("141101", "Arrival", 1411, 141, "1"), EpisodeInfo("1412", "Low Tide", 1412, 141, "2"),
            EpisodeInfo("1413", "The Keeper", 1413, 141, "3")).take(episodes)
        return PlaybackActivity.IntentBuilder.createEpisodeIntent(app, url ?: link.playbackUrl, "Arrival", ArrayList(eps), 0, "14", autoPlay,
            "14", "Harbor Lights", 1, link.subtitleFiles, "Series", null, null)
    }

    /** An on-demand HLS playlist of [seconds] (the LibVLC stand-in reads its length). */
    fun hlsFile(seconds: Int): String {
        val f = File(app.cacheDir, "vod_$seconds.m3u8")
        f.writeText("#EXTM3U\n#EXT-X-TARGETDURATION:$seconds\n#EXTINF:$seconds.0,\nseg.ts\n#EXT-X-ENDLIST\n")
        return "file://" + f.absolutePath
    }

    /** An HLS master playlist over [hlsFile] (60 s) with an English and a French audio rendition. */
    fun hlsWithTwoAudioTracks(): String {
        val variant = hlsFile(60).substringAfterLast('/')
        val f = File(app.cacheDir, "vod_master.m3u8")
        f.writeText("#EXTM3U\n" + listOf("en" to "English", "fr" to "French").joinToString("") { (lang, name) ->
            "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",LANGUAGE=\"$lang\",NAME=\"$name\",URI=\"audio_$lang.m3u8\"\n"
        } + "#EXT-X-STREAM-INF:BANDWIDTH=1200000,CODECS=\"avc1.64001f,mp4a.40.2\",AUDIO=\"aac\"\n$variant\n")
        return "file://" + f.absolutePath
    }

    /** About 60 s of silent MPEG audio frames, which ExoPlayer plays under Robolectric. */
    fun mp3File(): String {
        val f = File(app.cacheDir, "vod.mp3")
        val frame = byteArrayOf(0xff.toByte(), 0xfb.toByte(), 0x90.toByte(), 0x64) + ByteArray(413)
        f.outputStream().use { out -> repeat(2300) { out.write(frame) } }
        return "file://" + f.absolutePath
    }

    companion object {
        val NAMES = listOf("Harbor News", "Metro 24", "World Report")

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Advances the main looper's clock by [ms] in small steps. */
        fun play(ms: Long) {
            var left = ms
            while (left > 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 250))); left -= 250 }
        }

        fun waitUntil(what: String, ms: Long = 8000, cond: () -> Boolean) {
            val end = System.currentTimeMillis() + ms
            while (!cond()) {
                assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
        }
    }
}

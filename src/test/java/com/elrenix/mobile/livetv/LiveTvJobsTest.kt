/*
 * Robolectric tests of Live TV flows driven through LiveTvScreen: genres and channels load, a
 * genre or a search narrows the list, a first tap previews a channel and a second tap on it starts
 * PlaybackActivity. The last test routes the app through a PortalProxy whose get_all_channels
 * answer drops one channel. Its use block closes the proxy, which resets ApiClient and clears the
 * channel cache for later tests.
 */
package com.elrenix.mobile.livetv

import android.view.View
import app.auth.ChannelRepository
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.testing.StandIns
import com.elrenix.mobile.ui.playback.PlaybackActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Live TV jobs, each from the home card against the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class LiveTvJobsTest {

    @Test
    fun genresAndChannelsLoad() {
        val screen = LiveTvScreen.open()
        // genreChip waits for each chip, so the loop fails if any of the five genres never
        // appears.
        for (title in listOf("All", "News", "Movies", "Kids", "Music")) screen.genreChip(title)
        // Before any filter, all ten channels show in ALL's order.
        assertEquals(LiveTvScreen.ALL, screen.shownNames)
        screen.viewWithText(screen.fragment.channelList!!, "Harbor News")
    }

    @Test
    fun choosingAGenreFiltersTheList() {
        val screen = LiveTvScreen.open()
        screen.tapGenre("Movies")
        // The three Movies channels, in this order, replace the full list.
        screen.waitFor("the Movies channels") { screen.shownNames == listOf("Cinema One", "Classic Reels", "Night Screen") }
    }

    @Test
    fun searchFindsChannelsByName() {
        val screen = LiveTvScreen.open()
        // The uppercase "CA" finds "Cartoon Bay" and "Calm Waves", so the name search ignores
        // case.
        screen.search("CA")
        screen.waitFor("the search result") { screen.shownNames == listOf("Cartoon Bay", "Calm Waves") }
    }

    @Test
    fun tapPreviewsTheChannelFromCreateLink() {
        val screen = LiveTvScreen.open()
        screen.tapChannel("Metro 24")
        val preview = screen.fragment.previewController!!
        screen.waitFor("the preview player") { preview.player != null }
        // Metro 24 has id 2 (see the ids asserted below), and its preview loads ch_2.ts from
        // StandIns.portal.
        assertEquals("${StandIns.portal}/media/ch_2.ts", preview.loadedUrl)
        assertEquals("Metro 24", preview.channelLabel.text.toString())
    }

    @Test
    fun secondTapOpensThePlayerWithTheChannelList() {
        val screen = LiveTvScreen.open()
        screen.tapGenre("News")
        // News holds three channels. Waiting for that size keeps the taps off a list that is still
        // being filtered.
        screen.waitFor("the News channels") { screen.shownNames.size == 3 }
        screen.tapChannel("Metro 24")
        // Waiting for loadedUrl makes the next tap land on a channel that is already in preview.
        screen.waitFor("the preview") { screen.fragment.previewController?.loadedUrl != null }
        screen.tapChannel("Metro 24")
        val started = shadowOf(screen.activity)
        screen.waitFor("the player") { started.peekNextStartedActivity() != null }
        val intent = started.nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, intent.component?.className)
        assertEquals("${StandIns.portal}/media/ch_2.ts", intent.getStringExtra("stream_url"))
        assertEquals("Metro 24", intent.getStringExtra("stream_title"))
        assertTrue(intent.getBooleanExtra("extra_is_live", false))
        // The player gets the News list shown at the time, not all ten channels. Metro 24 sits at
        // index 1 of that list, with id "2".
        assertEquals(listOf("Harbor News", "Metro 24", "World Report"), intent.getStringArrayListExtra("extra_channel_names"))
        assertEquals(listOf("1", "2", "3"), intent.getStringArrayListExtra("extra_channel_ids"))
        assertEquals(1, intent.getIntExtra("extra_current_channel_index", -1))
    }

    @Test
    fun aRemovedChannelShowsItsMessage() = PortalProxy().use { portal ->
        val screen = LiveTvScreen.open { portal.storeAsPortal() }
        // The portal's lineup loses Harbor News while the list still shows it; the lineup is refetched.
        portal.edit = { action, body -> if (action == "get_all_channels") 200 to without(body, "1") else null }
        val app = RuntimeEnvironment.getApplication() as ShowBoxApplication
        // Forces a refresh through the proxy, which must report success. After it the fetched
        // lineup lacks channel 1 while the list still shows Harbor News.
        assertTrue(runBlocking { ChannelRepository(app.sessionManager).refreshChannels(force = true) })
        screen.tapChannel("Harbor News")
        val preview = screen.fragment.previewController!!
        assertEquals(View.VISIBLE, preview.errorView.visibility)
        assertEquals("This channel is no longer available.", preview.errorText.text.toString())
        // No URL is loaded for the removed channel.
        assertEquals(null, preview.loadedUrl)
    }

    /**
     * Rebuilds the body with js.data minus the entry whose id matches, keeping js's other fields;
     * with "1", Harbor News is dropped.
     */
    private fun without(body: String, id: String): String {
        val js = JSONObject(body).getJSONObject("js")
        val data = js.getJSONArray("data")
        js.put("data", JSONArray((0 until data.length()).map { data.getJSONObject(it) }.filter { it.getString("id") != id }))
        return JSONObject().put("js", js).toString()
    }
}

/*
 * Robolectric tests of the Live TV inline preview. They cover the playback_engine setting choosing
 * a VLC player handle, a create_link answer carrying an error that the preview must show, and a
 * genre change ending the preview. The refused-link test rewrites only create_link through
 * PortalProxy, with an empty cmd and an error value, so the channel list still loads.
 */
package com.elrenix.mobile.livetv

import android.view.View
import app.livetv.LiveTvPreviewController
import com.elrenix.mobile.testing.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The inline preview's rules: the engine setting, a refused link, a genre change ending the preview. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class LiveTvPreviewRulesTest {

    @Test
    fun theVlcSettingPreviewsWithLibVlcUntilReady() {
        val screen = LiveTvScreen.open()
        // commit() writes before the tap. The screen is already open, so the engine must be read
        // when the preview starts.
        screen.activity.getSharedPreferences("settings_prefs", 0).edit().putString("playback_engine", "vlc").commit()
        screen.tapChannel("World Report")
        val preview = screen.fragment.previewController!!
        screen.waitFor("the VLC preview to play") { preview.playbackReady }
        assertTrue(preview.player is LiveTvPreviewController.PlayerHandle.VlcPlayerHandle)
        assertEquals("${StandIns.portal}/media/ch_3.ts", preview.loadedUrl)
        // Once playback is ready, the fullscreen glyph is visible.
        assertEquals(View.VISIBLE, preview.fullscreenGlyph.visibility)
    }

    @Test
    fun aRefusedLinkShowsTheErrorInThePreview() = PortalProxy().use { portal ->
        portal.edit = { action, _ -> if (action == "create_link") 200 to """{"js": {"cmd": "", "error": "nothing_to_play"}}""" else null }
        val screen = LiveTvScreen.open { portal.storeAsPortal() }
        screen.tapChannel("Metro 24")
        val preview = screen.fragment.previewController!!
        screen.waitFor("the preview error") { preview.errorView.visibility == View.VISIBLE }
        // The error value from the answer must appear in the preview's error text.
        assertTrue(preview.errorText.text.contains("nothing_to_play"))
        // A refused link leaves no URL loaded.
        assertNull(preview.loadedUrl)
    }

    @Test
    fun aGenreChangeEndsThePreviewSoTheNextTapPreviewsAgain() {
        val screen = LiveTvScreen.open()
        screen.tapChannel("Harbor News")
        val preview = screen.fragment.previewController!!
        screen.waitFor("the preview") { preview.player != null }
        screen.tapGenre("News")
        // The genre tap clears the player as soon as tapGenre has idled, and the placeholder shows
        // in its place.
        assertNull(preview.player)
        assertEquals(View.VISIBLE, preview.placeholderView.visibility)
        screen.tapChannel("Harbor News")
        screen.waitFor("the new preview") { preview.player != null }
        // Because the genre change ended the preview, the repeat tap starts a new preview rather
        // than counting as a second tap, so no activity is started.
        assertEquals(null, shadowOfActivity(screen).peekNextStartedActivity())
    }

    /**
     * shadowOf is written out in full because this file does not import Shadows.
     */
    private fun shadowOfActivity(screen: LiveTvScreen) = org.robolectric.Shadows.shadowOf(screen.activity)
}

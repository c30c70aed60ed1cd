/*
 * Robolectric tests of the Live TV list states: a search overriding the chosen genre, the
 * empty-search text, and the error panel with its retry. The error test sends the app through
 * PortalProxy and answers get_all_channels with a 404 and an empty body. Clearing the edit
 * afterwards lets the retry receive the full lineup.
 */
package com.elrenix.mobile.livetv

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The channel list's rules: search over every genre, the empty text, the error state and its retry. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class LiveTvListRulesTest {

    @Test
    fun searchSpansAllGenresAndClosingItRestoresTheGenre() {
        val screen = LiveTvScreen.open()
        screen.tapGenre("Movies")
        // The search runs while Movies is chosen, yet it matches channels from other genres.
        screen.search("ca")
        screen.waitFor("the search over all genres") { screen.shownNames == listOf("Cartoon Bay", "Calm Waves") }
        // Closing the search brings back the Movies filter chosen before it.
        screen.fragment.searchCloseButton!!.performClick()
        screen.waitFor("the Movies channels again") { screen.shownNames == listOf("Cinema One", "Classic Reels", "Night Screen") }
    }

    @Test
    fun anEmptySearchShowsTheEmptyText() {
        val screen = LiveTvScreen.open()
        screen.search("zzz")
        screen.waitFor("no channels") { screen.shownNames.isEmpty() }
        assertEquals(View.VISIBLE, screen.fragment.emptyState!!.visibility)
        assertEquals("No channels match \"zzz\"", screen.fragment.emptyText!!.text.toString())
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoads() = PortalProxy().use { portal ->
        portal.edit = { action, _ -> if (action == "get_all_channels") 404 to "" else null }
        // waitForList is false because the list stays empty after a failed load, so waiting for
        // names would time out.
        val screen = LiveTvScreen.open(waitForList = false) { portal.storeAsPortal() }
        val error = screen.fragment.errorState!!
        screen.waitFor("the error state") { error.visibility == View.VISIBLE }
        assertTrue(screen.fragment.errorText!!.text.startsWith("Failed to fetch channels"))
        // With no edit, every call passes through unchanged.
        portal.edit = { _, _ -> null }
        screen.fragment.retryButton!!.performClick()
        screen.waitFor("the channels after retry") { screen.shownNames == LiveTvScreen.ALL }
        // A successful retry hides the error panel again.
        assertEquals(View.GONE, error.visibility)
    }
}

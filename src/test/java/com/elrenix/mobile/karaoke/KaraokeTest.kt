/*
 * Robolectric tests of the karaoke screen, reached from its home card through AudioScreens,
 * covering letter chips, search, the favourites chip and starting playback. open() fills the
 * lateinit activity and fragment fields and waits for eight songs and at least one chip, so every
 * test calls it first. Later checks poll adapter counts with AudioScreens.waitFor instead of
 * asserting straight after a tap or a text change.
 */
package com.elrenix.mobile.karaoke

import android.view.View
import android.widget.TextView
import com.elrenix.mobile.R
import com.elrenix.mobile.audio.AudioScreens
import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.elrenix.mobile.ui.playback.PlaybackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The karaoke jobs from the home card against the portal stand-in: songs, letters, search, favourites, play. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class KaraokeTest {
    /**
     * Set by open(); reading either field earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MobileMainActivity
    private lateinit var karaoke: MobileKaraokeFragment

    private fun open() {
        activity = AudioScreens.openFromHome(R.string.label_karaoke)
        karaoke = AudioScreens.current(activity) as MobileKaraokeFragment
        // Eight is the full song count that every "All" check returns to.
        AudioScreens.waitFor(activity, "songs and letters") {
            karaoke.songAdapter.itemCount == 8 && karaoke.alphabetAdapter.itemCount > 0
        }
    }

    /**
     * Only the grid's attached child views are read, so the titles are the laid-out rows in
     * display order.
     */
    private fun titles() = AudioScreens.rows(karaoke.songGrid).map { it.findViewById<TextView>(R.id.song_title).text.toString() }

    /** Taps the chip labelled [text] once the chip list has laid it out. */
    private fun tapChip(text: String) {
        // The match is by prefix, and the first laid-out chip wins. The lookup is a function so it
        // runs again after the wait instead of keeping a null result.
        fun chip() = AudioScreens.rows(karaoke.alphabetChips).firstOrNull { it.findViewById<TextView>(R.id.chip_text).text.startsWith(text) }
        AudioScreens.waitFor(activity, "chip $text") { chip() != null }
        chip()!!.performClick()
    }

    @Test
    fun songsLoadAndALetterNarrowsThemToItsSingers() {
        open()
        tapChip("C")
        // Letter C leaves exactly two songs.
        AudioScreens.waitFor(activity, "letter C") { karaoke.songAdapter.itemCount == 2 }
        // Compared as a list, so the grid order matters here.
        assertEquals(listOf("Last Train", "Northern Sky"), titles())
        tapChip("All")
        AudioScreens.waitFor(activity, "all songs") { karaoke.songAdapter.itemCount == 8 }
    }

    @Test
    fun searchFindsASongByTitleAndAnUnmatchedSearchShowsTheEmptyText() {
        open()
        // Setting the text alone filters, with no submit. The lowercase "quiet" finds "Quiet
        // Town", so matching ignores case.
        karaoke.searchInput.setText("quiet")
        AudioScreens.waitFor(activity, "search") { karaoke.songAdapter.itemCount == 1 }
        assertEquals(listOf("Quiet Town"), titles())
        karaoke.searchInput.setText("zzzz")
        AudioScreens.waitFor(activity, "empty search") { karaoke.songAdapter.itemCount == 0 }
        assertEquals(View.VISIBLE, karaoke.emptyState.visibility)
        // The empty text quotes the query as typed.
        assertEquals("No songs match \"zzzz\"", karaoke.emptyText.text.toString())
    }

    @Test
    fun theFavouritesChipShowsTheFavouritesAndAChipAfterItFiltersAllSongs() {
        open()
        tapChip("⭐")
        AudioScreens.waitFor(activity, "favourites") { karaoke.songAdapter.itemCount == 3 }
        // The three favourites are compared as a set, so their order is not checked.
        assertEquals(setOf("Summer Lights", "Quiet Town", "Golden Hour"), titles().toSet())
        // A chip chosen after the favourites filters the whole song list again.
        tapChip("All")
        AudioScreens.waitFor(activity, "all songs") { karaoke.songAdapter.itemCount == 8 }
        // C still gives two songs after the favourites view, so the letter filters the whole list,
        // not only the favourites.
        tapChip("C")
        AudioScreens.waitFor(activity, "letter C") { karaoke.songAdapter.itemCount == 2 }
    }

    @Test
    fun aSongOpensPlaybackWithItsUrl() {
        open()
        // Taps the first laid-out row, then idles so the shadow activity records the started
        // intent.
        AudioScreens.rows(karaoke.songGrid)[0].performClick()
        AudioScreens.idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        // Only the ending of the URL is checked, so the host part is left open.
        assertTrue(started.getStringExtra("stream_url")!!.endsWith("/media/karaoke_8.ts"))
        assertEquals("Alder Street - Open Road", started.getStringExtra("stream_title"))
    }
}

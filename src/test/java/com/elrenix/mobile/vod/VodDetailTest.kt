/*
 * Robolectric tests that drive the movie and series detail screens and the file selection screen
 * through the VodScreens helpers. Each test opens a screen, taps texts or rows, and then waits for
 * the result. The result is checked in the started playback intent or in the state persisted by
 * the history, watched-episode and favourite managers. The main looper is paused, so every wait
 * runs the looper in short steps and sleeps briefly between polls. The manager caches are reset
 * before each test.
 */
package com.elrenix.mobile.vod

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.session.FavoritesManager
import app.session.HistoryManager
import app.session.WatchedEpisodesManager
import com.elrenix.mobile.R
import com.elrenix.mobile.testing.Activated
import com.elrenix.mobile.ui.files.FileSelectionActivity
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.elrenix.mobile.ui.playback.PlaybackActivity
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/** Movie and series details reached from the video club, favourites, FileSelectionActivity. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class VodDetailTest {

    @Before
    fun freshProcess() {
        // The managers cache their lists per process; each test starts as a new process would.
        FavoritesManager.cachedFavorites = null
        HistoryManager.cachedHistory = null
    }

    /** Opens the video club and taps the card titled [title]. */
    private fun openTitle(title: String): MobileMainActivity {
        // Stores the activated state, builds the main activity and taps the "Video Club" home card
        // before the title is looked for.
        val a = VodScreens.open("Video Club")
        VodScreens.tapText(a, title)
        return a
    }

    /**
     * nextStartedActivity removes the intent it returns, so a second call yields the next start.
     * waitFor treats null as not yet done and fails after 10 seconds.
     */
    private fun started(a: MobileMainActivity): Intent = VodScreens.waitFor(a) { shadowOf(a).nextStartedActivity }

    @Test
    fun movieDetailsShowTheTitleAndItsFilePlays() {
        val a = openTitle("Iron Coast")
        // Waits for the file row and the rating first, so the fragment check and the text
        // assertions below see a filled screen.
        VodScreens.waitFor(a) { VodScreens.texts(a).containsAll(listOf("HD/Iron Coast.ts", "81% RT")) }
        assertTrue(VodScreens.current(a) is MobileMovieDetailFragment)
        assertTrue(VodScreens.texts(a).containsAll(listOf("Iron Coast", "2023", "A harbour pilot uncovers a smuggling ring.", "IMDb 7.4")))
        VodScreens.tapText(a, "HD/Iron Coast.ts")
        val intent = started(a)
        assertEquals(PlaybackActivity::class.java.name, intent.component?.className)
        // Only the path suffix is pinned, not the host part of the URL.
        assertTrue(intent.getStringExtra("stream_url")!!.endsWith("/media/file_101.ts"))
        // Read under the history lock, as the screens read it, so the add on IO isn't overwritten by this read.
        VodScreens.waitFor(a) { synchronized(HistoryManager.LOCK) { HistoryManager(a).loadHistory() }.any { it.vodId == "1" } }
    }

    @Test
    fun aSeriesEpisodePlaysAndIsMarkedWatchedThenUnwatched() {
        val a = openTitle("Harbor Lights")
        VodScreens.waitFor(a) { VodScreens.texts(a).containsAll(listOf("Season 2", "Arrival")) }
        assertTrue(VodScreens.current(a) is MobileSeriesDetailFragment)
        VodScreens.tapText(a, "Season 2")
        // Both conditions are needed: "Arrival" disappearing shows that the Season 1 rows were
        // replaced, not just extended.
        VodScreens.waitFor(a) { VodScreens.texts(a).contains("Storm Warning") && !VodScreens.texts(a).contains("Arrival") }
        val episodes = a.findViewById<RecyclerView>(R.id.episodes_list)
        episodes.tapRow("Return")
        val intent = started(a)
        assertEquals(PlaybackActivity::class.java.name, intent.component?.className)
        // The assertion fixes both the titles and their order.
        assertEquals(listOf("Return", "Storm Warning"), intent.getStringArrayListExtra("extra_episode_titles"))
        val watched = WatchedEpisodesManager(a)
        // The same toggle action runs twice: the first pass expects the episode marked watched,
        // the second expects it unmarked.
        for (mark in listOf(true, false)) {
            episodes.tapRow("Storm Warning", long = true)
            // getLatestDialog may still be the sheet from the previous pass, so the wait holds out
            // for a sheet that is showing.
            val sheet = VodScreens.waitFor(a) { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            sheet.findViewById<View>(R.id.action_toggle_watched).performClick()
            VodScreens.waitFor(a) { watched.isEpisodeWatched("14", "1422") == mark }
        }
    }

    @Test
    fun theFavouriteTogglesAndPersists() {
        val a = openTitle("The Paper Garden")
        // isShown holds only when the button and all its ancestors are visible, so the tap lands
        // on a displayed control.
        val button = VodScreens.waitFor(a) { a.findViewById<View>(R.id.btn_favorite)?.takeIf { it.isShown } }
        VodScreens.tap(button)
        FavoritesManager.cachedFavorites = null
        // The cache is cleared inside the poll, because each isFavorite call could otherwise reuse
        // the list loaded by the previous poll instead of the persisted one.
        VodScreens.waitFor(a) { FavoritesManager.cachedFavorites = null; FavoritesManager(a).isFavorite("2") }
        VodScreens.tap(button)
        VodScreens.waitFor(a) { FavoritesManager.cachedFavorites = null; !FavoritesManager(a).isFavorite("2") }
    }

    @Test
    fun fileSelectionStepsFromSeasonToEpisodePlaysAndBacksOut() {
        // FileSelectionActivity is built directly, so the activated state is stored here as
        // VodScreens.open would store it.
        Activated.store()
        val intent = Intent(RuntimeEnvironment.getApplication(), FileSelectionActivity::class.java)
            .putExtra("extra_movie_id", "14")
        // setup() moves the activity through create, start and resume, so the list exists before
        // it is looked up.
        val activity = Robolectric.buildActivity(FileSelectionActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.fileListRecyclerView)
        // Lays out the decor view before reading, since texts skips views that are not shown; a
        // timeout in waitFor fails the test.
        fun shows(text: String) = VodScreens.waitFor(activity) { VodScreens.layout(activity.window.decorView); VodScreens.texts(list).contains(text) }
        shows("Season 1")
        list.tapRow("Season 1")
        shows("Low Tide")
        // An episode's first file plays at once; Back steps out to the seasons, then closes.
        list.tapRow("Low Tide")
        val play = VodScreens.waitFor(activity) { shadowOf(activity).nextStartedActivity }
        assertTrue(play.getStringExtra("stream_url")!!.endsWith("/media/file_141201.ts"))
        // The first Back leaves the episodes and returns to the seasons list, which is why the
        // activity is still running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shows("Season 2")
        assertFalse(activity.isFinishing)
        // With the seasons list already showing, this Back closes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}

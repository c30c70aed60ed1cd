/*
 * Drives My Lists through the real main activity under Robolectric with a paused main looper. Most
 * tests open a title's details from the video club, then favourite it, play it or mark an episode
 * watched, switch to My Lists, pick a chip and poll until the grid shows or drops the title. Grid
 * contents are read as visible texts only, so a hidden grid counts as empty. The last test calls
 * HistoryManager directly to check one entry per title, newest first and the 50-entry cap.
 */
package com.elrenix.mobile.mylists

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.session.FavoritesManager
import app.session.HistoryManager
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.VodItem
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.elrenix.mobile.ui.mylists.MobileMyListsFragment
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment
import com.elrenix.mobile.vod.VodScreens
import com.elrenix.mobile.vod.selectedChip
import com.elrenix.mobile.vod.tapRow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/** My Lists (favourites, watching, history) filled from the video club's details. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class MyListsTest {

    /**
     * Both caches are held on the class rather than on an instance, so without clearing them a
     * list loaded in one test would show up in the next.
     */
    @Before
    fun freshProcess() {
        FavoritesManager.cachedFavorites = null
        HistoryManager.cachedHistory = null
    }

    /** Goes to My Lists through the bottom navigation and picks the chip [chip]. */
    private fun myLists(a: MobileMainActivity, chip: String): MobileMyListsFragment {
        // The fragment is awaited before the chip tap so the chip list exists; the grid is not
        // awaited here, and callers poll for its titles themselves.
        VodScreens.tap(a.findViewById(R.id.nav_my_lists))
        val f = VodScreens.waitFor(a) { VodScreens.current(a) as? MobileMyListsFragment }
        a.findViewById<RecyclerView>(R.id.filter_chips).tapRow(chip)
        return f
    }

    private fun gridTitles(a: MobileMainActivity): List<String> {
        // A hidden grid, as in the empty state where it is GONE, gives an empty list, so a wait
        // for a title's absence also passes when nothing is listed.
        val grid = a.findViewById<RecyclerView>(R.id.my_lists_grid)
        return if (grid.isShown) VodScreens.texts(grid) else emptyList()
    }

    private fun openDetails(title: String): MobileMainActivity {
        // The favourite button showing is taken as the sign that the details screen has loaded.
        val a = VodScreens.open("Video Club")
        VodScreens.tapText(a, title)
        VodScreens.waitFor(a) { a.findViewById<View>(R.id.btn_favorite)?.isShown }
        return a
    }

    @Test
    fun aFavouriteAppearsUnderAllAndItsKindAndATapOpensItsDetails() {
        val a = openDetails("Office Plants")
        VodScreens.tap(a.findViewById(R.id.btn_favorite))
        myLists(a, "Series")
        // The grid can fill after the chip tap, so each check polls instead of asserting once.
        VodScreens.waitFor(a) { gridTitles(a).contains("Office Plants") }
        a.findViewById<RecyclerView>(R.id.filter_chips).tapRow("Movies")
        // Switching to Movies must drop the series, and All must show it again, so the filter
        // follows the title's kind.
        VodScreens.waitFor(a) { !gridTitles(a).contains("Office Plants") }
        a.findViewById<RecyclerView>(R.id.filter_chips).tapRow("All")
        VodScreens.waitFor(a) { gridTitles(a).contains("Office Plants") }
        a.findViewById<RecyclerView>(R.id.my_lists_grid).tapRow("Office Plants")
        // The details screen is confirmed by its fragment type and by texts it loads for the
        // title: an episode name and its rating.
        VodScreens.waitFor(a) { VodScreens.current(a) is MobileSeriesDetailFragment && VodScreens.texts(a).containsAll(listOf("Repotting", "7.3 IMDb")) }
    }

    @Test
    fun theChosenChipStaysChosenAfterATitle() {
        val a = openDetails("Office Plants")
        VodScreens.tap(a.findViewById(R.id.btn_favorite))
        myLists(a, "Series")
        VodScreens.waitFor(a) { gridTitles(a).contains("Office Plants") }
        a.findViewById<RecyclerView>(R.id.my_lists_grid).tapRow("Office Plants")
        VodScreens.waitFor(a) { VodScreens.current(a) as? MobileSeriesDetailFragment }
        // After going back, the test checks that the chip picked before opening the title is still
        // selected rather than reset.
        a.onBackPressedDispatcher.onBackPressed()
        VodScreens.waitFor(a) { VodScreens.current(a) is MobileMyListsFragment && gridTitles(a).contains("Office Plants") }
        assertEquals("Series", a.findViewById<RecyclerView>(R.id.filter_chips).selectedChip())
    }

    @Test
    fun aPlayedTitleAppearsUnderHistoryAndOpensItsDetails() {
        val a = openDetails("Laugh Track")
        VodScreens.tapText(a, "SD/Laugh Track.ts")
        // Tapping the file row starts an outside player activity; waiting for it means playback
        // was launched before History is checked.
        VodScreens.waitFor(a) { shadowOf(a).nextStartedActivity }
        myLists(a, "History")
        VodScreens.waitFor(a) { gridTitles(a).contains("Laugh Track") }
        a.findViewById<RecyclerView>(R.id.my_lists_grid).tapRow("Laugh Track")
        VodScreens.waitFor(a) { VodScreens.current(a) is MobileMovieDetailFragment && VodScreens.texts(a).containsAll(listOf("SD/Laugh Track.ts", "IMDb 6.3")) }
    }

    @Test
    fun aWatchedEpisodePutsItsSeriesUnderWatching() {
        val a = openDetails("Office Plants")
        val episodes = VodScreens.waitFor(a) { a.findViewById<RecyclerView>(R.id.episodes_list)?.takeIf { VodScreens.texts(it).contains("Repotting") } }
        episodes.tapRow("Repotting", long = true)
        // A long press opens a dialog, which is awaited until it shows; its watched toggle is then
        // tapped.
        VodScreens.waitFor(a) { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            .findViewById<View>(R.id.action_toggle_watched).performClick()
        myLists(a, "Watching")
        VodScreens.waitFor(a) { gridTitles(a).contains("Office Plants") }
    }

    @Test
    fun anEmptyListShowsTheEmptyState() {
        // No list was filled after the caches were cleared, so History has nothing to show.
        val a = VodScreens.open("My Lists")
        val f = VodScreens.waitFor(a) { VodScreens.current(a) as? MobileMyListsFragment }
        a.findViewById<RecyclerView>(R.id.filter_chips).tapRow("History")
        VodScreens.waitFor(a) { VodScreens.texts(a).contains("No watch history") }
        // Checks that the grid is GONE, not just empty.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.my_lists_grid).visibility)
    }

    @Test
    fun historyKeepsOneEntryPerTitleNewestFirstAndAtMost50() {
        val context = RuntimeEnvironment.getApplication()
        val history = HistoryManager(context)
        fun item(id: Int) = Gson().fromJson("""{"id":"$id","name":"Title $id"}""", VodItem::class.java)
        // Worked example: ids 1 to 51 are added under "Movies", then 30 again with an empty
        // category. That makes 51 distinct titles, the cap keeps 50, and 30 moves to the front
        // ahead of 51 and 50.
        for (id in 1..51) history.addToHistory(item(id), "Movies")
        history.addToHistory(item(30), "")
        // Submitting an empty task and blocking on it makes the test wait on HistoryManager's
        // executor before reading back.
        HistoryManager.executor.submit {}.get()
        // Clearing the cache makes the new instance read from storage instead of memory.
        HistoryManager.cachedHistory = null
        val stored = HistoryManager(context).loadHistory()
        assertEquals(50, stored.size)
        assertEquals(listOf("30", "51", "50"), stored.take(3).map { it.vodId })
        // The second add of 30 had an empty category, yet "Movies" is kept.
        assertEquals("Movies", stored.first().categoryName)
        assertEquals(1, stored.count { it.vodId == "30" })
    }
}

/*
 * Opens the Video Club from the main screen's home card and checks what the browse screen lists as
 * the user pages, changes category, searches, picks by letter, genre and year, filters by cast and
 * switches the row layout. Every screen test goes through openBrowse and is then driven through
 * VodScreens' tap, layout and waitFor helpers, with results read from the browse fragment's own
 * lists and views. One test routes the portal through a PortalProxy that rewrites and holds some
 * answers; the last test checks only date parsing.
 */
package com.elrenix.mobile.vod

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.session.ActorCache
import app.session.DateLabelUtils
import app.session.DirectorCache
import app.session.VodGenreCache
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.BillingGenre
import com.elrenix.mobile.data.models.VodItem
import com.elrenix.mobile.livetv.PortalProxy
import com.elrenix.mobile.ui.main.MobileMainActivity
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment
import com.elrenix.mobile.ui.vod.PickingAdapter
import com.elrenix.mobile.ui.vod.VodListEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The video club from its home card: categories, paging, search, picking, cast filters. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class VodBrowseTest {

    /**
     * before is handed to VodScreens.open, which the proxy test uses to store the proxy as the
     * portal; the two waits return only when the browse fragment is current and has at least one
     * title.
     */
    private fun openBrowse(before: () -> Unit = {}): Pair<MobileMainActivity, MobileVodBrowseFragment> {
        val a = VodScreens.open("Video Club", before)
        val f = VodScreens.waitFor(a) { VodScreens.current(a) as? MobileVodBrowseFragment }
        VodScreens.waitFor(a) { f.titles().isNotEmpty() }
        return a to f
    }

    @Test
    fun categoriesListTheirTitlesPageByPageWithRatings() {
        val (a, f) = openBrowse()
        // All: 16 titles, the portal's pages hold 14, so the second page joined the first.
        assertTrue(VodScreens.texts(a).contains("7.4"))
        assertEquals(14, f.titles().size)
        // Each round scrolls further so the grid reaches the next page, until all 16 titles are
        // in.
        VodScreens.waitFor(a) { f.vodGrid.scrollBy(0, 1000); f.titles().size == 16 }
        assertTrue(f.titles().containsAll(listOf("Harbor Lights", "Robot Recess")))
        VodScreens.tapText(a, "Series")
        // Series and Kids are compared as ordered lists, so the order the portal gives must hold.
        VodScreens.waitFor(a) { f.titles() == listOf("Harbor Lights", "Office Plants", "Wild Rivers") }
        VodScreens.tapText(a, "Kids")
        VodScreens.waitFor(a) { f.titles() == listOf("Pebble and Paws", "Sky Lanterns", "Robot Recess") }
    }

    @Test
    fun posterLookupsCutShortByTheNextPageAreSentAgain() = PortalProxy().use { portal ->
        // The list carries no posters, so each title's poster is looked up; lookups hang until page 2 is in.
        val released = CountDownLatch(1)
        // Synchronized because the proxy's callback fills it while the test thread reads it.
        val requested = java.util.Collections.synchronizedSet(HashSet<String>())
        // The list answer gets every pic and screenshot_uri value emptied, keys kept.
        portal.edit = { action, body ->
            when (action) {
                "get_ordered_list" -> 200 to body.replace(Regex("\"(pic|screenshot_uri)\": \"[^\"]*\""), "\"$1\": \"\"")
                "get_vod_info" -> {
                    // While the latch is closed each poster lookup records its title id and then
                    // waits up to 10 s for the latch; lookups after the release are not recorded.
                    if (released.count > 0) requested.add(JSONObject(body).getJSONObject("js").getJSONObject("info").getString("id"))
                    released.await(10, TimeUnit.SECONDS)
                    null
                }
                else -> null
            }
        }
        val (a, f) = openBrowse { portal.storeAsPortal() }
        // The ids of the films on the first page, series left out, as those are the ones whose
        // posters are checked.
        val firstPage = f.vodCardAdapter.currentList.map { it as VodItem }.filter { !it.isSeries }.map { it.id }
        VodScreens.waitFor(a) { f.vodGrid.scrollBy(0, 1000); f.titles().size == 16 }
        released.countDown()
        // Back on the first page, the lookups that page 2 cut short before they began are sent again.
        VodScreens.tapText(a, "Movies")
        VodScreens.waitFor(a) { f.titles().size < 16 }
        VodScreens.tapText(a, "All")
        // First-page films whose lookup was not recorded before the release; the test needs at
        // least one, and all must get a poster once All is shown again.
        val waiting = firstPage - requested
        assertTrue(waiting.isNotEmpty())
        assertTrue(VodScreens.waitFor(a) { f.vodViewModel.posters.value.orEmpty().keys.containsAll(waiting) })
    }

    @Test
    fun allIsTheFirstChipAndAChosenCategoryStaysChosenAfterATitle() {
        val (a, f) = openBrowse()
        val chips = a.findViewById<RecyclerView>(R.id.category_chips)
        assertEquals("All", VodScreens.texts(chips).first())
        assertEquals("All", chips.selectedChip())
        VodScreens.tapText(a, "Kids")
        VodScreens.waitFor(a) { f.titles() == listOf("Pebble and Paws", "Sky Lanterns", "Robot Recess") }
        VodScreens.tapText(a, "Sky Lanterns")
        // The favourite button being shown means the title's detail screen is open.
        VodScreens.waitFor(a) { a.findViewById<View>(R.id.btn_favorite)?.isShown }
        a.onBackPressedDispatcher.onBackPressed()
        VodScreens.waitFor(a) { (VodScreens.current(a) as? MobileVodBrowseFragment)?.titles()?.contains("Sky Lanterns") }
        // After back the chosen category is still Kids, not reset to All.
        assertEquals("Kids", a.findViewById<RecyclerView>(R.id.category_chips).selectedChip())
    }

    @Test
    fun searchFindsTitlesAndANoMatchShowsTheEmptyState() {
        val (a, f) = openBrowse()
        a.findViewById<View>(R.id.btn_search).performClick()
        f.searchEditText.setText("coast")
        f.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        VodScreens.waitFor(a) { f.titles() == listOf("Iron Coast") }
        assertEquals(View.GONE, f.emptyState.visibility)
        f.searchEditText.setText("qqqq")
        f.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        VodScreens.waitFor(a) { f.emptyState.visibility == View.VISIBLE && f.titles().isEmpty() }
        // Clearing the text brings the titles back, and the empty state goes with the no-match.
        f.searchEditText.setText("")
        f.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        VodScreens.waitFor(a) { f.titles().isNotEmpty() }
        assertEquals(View.GONE, f.emptyState.visibility)
    }

    @Test
    fun pickingALetterAGenreAndAYearNarrowsTheList() {
        // The genre cache is filled before the screen opens, so the dialog offers Comedy and Drama
        // with ids 2 and 3.
        VodGenreCache.setAllGenres(listOf(BillingGenre("2", "Comedy"), BillingGenre("3", "Drama")))
        val (a, f) = openBrowse()
        a.findViewById<View>(R.id.btn_pick).performClick()
        val dialog = VodScreens.waitFor(a) { f.childFragmentManager.findFragmentByTag("MobileVodPickingDialog") as? DialogFragment }
        val root = VodScreens.waitFor(a) { dialog.dialog?.window?.decorView }
        VodScreens.layout(root)
        root.findViewById<RecyclerView>(R.id.abc_list).tapRow("O")
        VodScreens.waitFor(a) { f.titles() == listOf("Office Plants", "Orchard Road") }
        root.findViewById<RecyclerView>(R.id.genre_list).tapRow("Drama")
        VodScreens.waitFor(a) { f.titles() == listOf("Orchard Road") }
        root.findViewById<RecyclerView>(R.id.year_list).tapRow("2020")
        // Letter O, Drama and 2020 together leave no title, so the empty state shows.
        VodScreens.waitFor(a) { f.emptyState.visibility == View.VISIBLE && f.titles().isEmpty() }
        // Opened again, the dialog marks the letter, genre and year chosen.
        dialog.dismiss()
        VodScreens.idle()
        a.findViewById<View>(R.id.btn_pick).performClick()
        // Waits for a new dialog instance, not the dismissed one still found by its tag.
        val again = VodScreens.waitFor(a) { (f.childFragmentManager.findFragmentByTag("MobileVodPickingDialog") as? DialogFragment)?.takeIf { it !== dialog } }
        val reopened = VodScreens.waitFor(a) { again.dialog?.window?.decorView }
        val lists = listOf(R.id.abc_list, R.id.genre_list, R.id.year_list).map { reopened.findViewById<RecyclerView>(it) }
        // The genre is remembered by its id, 3 for Drama, while letter and year keep their text.
        VodScreens.waitFor(a) { lists.map { (it.adapter as PickingAdapter).selectedValue } == listOf("O", "3", "2020") }
    }

    @Test
    fun anActorAndADirectorFilterListTheirTitles() {
        val files = RuntimeEnvironment.getApplication().filesDir
        // Both caches are written to the files folder before the screen opens: the actor cache
        // through replaceCache and saveToDisk, the director cache through load and persistToDisk.
        ActorCache.replaceCache(mapOf("M" to listOf("Maya Quill")))
        ActorCache.saveToDisk(files)
        DirectorCache.load(mapOf("N" to listOf("Nora Vance")))
        DirectorCache.persistToDisk(files)
        val (a, f) = openBrowse()
        pickPerson(a, f, R.id.btn_type_actors, "All Actors", "M", "Maya Quill")
        // Compared as sets, so the order of the filtered titles is not checked.
        VodScreens.waitFor(a) { f.titles().toSet() == setOf("Harbor Lights", "Iron Coast", "The Paper Garden", "Zero Gravity Club") }
        assertTrue(VodScreens.texts(a).contains("Actor: Maya Quill"))
        // Office Plants and Laugh Track are not Maya Quill titles, so the director filter replaces
        // the actor filter rather than narrowing it.
        pickPerson(a, f, R.id.btn_type_directors, "All Directors", "N", "Nora Vance")
        VodScreens.waitFor(a) { f.titles().toSet() == setOf("Iron Coast", "Office Plants", "Laugh Track", "Echo Valley") }
    }

    /** The cast dialog: type, the cache's "All" category (the last), a letter, a name. */
    private fun pickPerson(a: MobileMainActivity, f: MobileVodBrowseFragment, type: Int, category: String, letter: String, name: String) {
        a.findViewById<View>(R.id.btn_person_filter).performClick()
        val dialog = VodScreens.waitFor(a) { f.childFragmentManager.findFragmentByTag("MobileVodFilterDialog") as? DialogFragment }
        val root = VodScreens.waitFor(a) { dialog.dialog?.window?.decorView }
        VodScreens.layout(root)
        VodScreens.tap(root.findViewById(type))
        // Category rows carry a 📝 prefix before their name.
        root.findViewById<RecyclerView>(R.id.filter_category_list).tapRow("📝 $category")
        VodScreens.layout(root)
        // The letter list is tapped only once it holds focus after the category choice.
        VodScreens.waitFor(a) { root.findViewById<View>(R.id.filter_letter_list).hasFocus() }
        root.findViewById<RecyclerView>(R.id.filter_letter_list).tapRow(letter)
        VodScreens.layout(root)
        root.findViewById<RecyclerView>(R.id.filter_person_list).tapRow(name)
        // The dialog closes itself once a name is picked.
        VodScreens.waitFor(a) { !dialog.isAdded }
    }

    @Test
    fun backClearsThePickingFilterAndStaysOnTheVideoClub() {
        val (a, f) = openBrowse()
        a.findViewById<View>(R.id.btn_pick).performClick()
        val dialog = VodScreens.waitFor(a) { f.childFragmentManager.findFragmentByTag("MobileVodPickingDialog") as? DialogFragment }
        val root = VodScreens.waitFor(a) { dialog.dialog?.window?.decorView }
        VodScreens.layout(root)
        root.findViewById<RecyclerView>(R.id.abc_list).tapRow("O")
        VodScreens.waitFor(a) { f.titles() == listOf("Office Plants", "Orchard Road") }
        dialog.dismiss()
        VodScreens.idle()
        a.onBackPressedDispatcher.onBackPressed()
        // Back drops the letter filter instead of leaving: the unfiltered first page of 14 titles
        // returns, the browse fragment stays current and the filter chip row hides.
        VodScreens.waitFor(a) { f.titles().size == 14 }
        assertTrue(VodScreens.current(a) is MobileVodBrowseFragment)
        assertEquals(View.GONE, a.findViewById<View>(R.id.filter_chip_row).visibility)
    }

    @Test
    fun theRowLayoutIsSavedAndEachPhoneRowCarriesItsDatePill() {
        val (a, f) = openBrowse()
        VodScreens.tap(a.findViewById(R.id.btn_view_toggle))
        VodScreens.waitFor(a) { f.vodGrid.adapter === f.vodRowAdapter && f.vodRowAdapter.itemCount == 14 }
        // The chosen layout is saved under vod_view_mode in settings_prefs, as row or card.
        assertEquals("row", a.getSharedPreferences("settings_prefs", 0).getString("vod_view_mode", null))
        assertTrue(f.vodRowAdapter.currentList.all { it is VodListEntry.ItemEntry })
        // Jun 2025 is a row's date pill, shown among the titles.
        assertTrue(VodScreens.texts(a).containsAll(listOf("Harbor Lights", "Jun 2025")))
        VodScreens.tap(a.findViewById(R.id.btn_view_toggle))
        VodScreens.waitFor(a) { f.vodGrid.adapter === f.vodCardAdapter }
        assertEquals("card", a.getSharedPreferences("settings_prefs", 0).getString("vod_view_mode", null))
    }

    @Test
    fun aDayFirstAddedDateIsReadDayFirst() {
        val date = Calendar.getInstance().apply { time = DateLabelUtils.parseDate("15-01-2024")!! }
        // Calendar months start at 0, so January reads back as 0; a month-first reading of
        // 15-01-2024 would put 15 in the month place.
        assertEquals(listOf(2024, Calendar.JANUARY, 15), listOf(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)))
    }
}

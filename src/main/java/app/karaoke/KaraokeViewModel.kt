/*
 * Holds the song list for a karaoke screen. Song pages are fetched from the repository in a loop
 * until the reported total is reached and collected in allSongs. applyFilter then narrows them
 * client-side by a category id: "*", "favorites" or a letter matched against each singer's first
 * character. The filter chips in _filters get their isSelected flags rewritten on every load or
 * filter, and loadAbcList rebuilds them from repository ABC items. Starting a new song load
 * cancels the previous one. Once every page is held, later non-favorites loads just refilter
 * without fetching.
 */
package app.karaoke

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import logging.AppLogger
import app.repository.KaraokeRepository
import app.session.Result
import com.elrenix.mobile.data.models.KaraokeAbcItem
import com.elrenix.mobile.data.models.KaraokeSong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Karaoke ViewModel: loads every song page from the repository and
 * filters the loaded songs client-side by the selected category.
 */
class KaraokeViewModel(
    private val repository: KaraokeRepository
) : ViewModel() {

    /**
     * Backs both filteredSongsView and filteredSongs, so a value set through filteredSongs, such
     * as a search result, shows in both.
     */
    private val _songs = MutableLiveData<List<KaraokeSong>>()
    val filteredSongsView: LiveData<List<KaraokeSong>> = _songs

    /** The songs shown; the search (SearchTextWatcher) narrows them over [allSongs]. */
    @JvmField
    val filteredSongs = _songs
    /**
     * Every song collected across pages. applyFilter reads only from this list, and a reset load
     * clears it.
     */
    @JvmField var allSongs: List<KaraokeSong> = emptyList()

    private val _abcItems = MutableLiveData<List<KaraokeAbcItem>>()
    /**
     * Derived from _filters rather than _abcItems, so it also holds the "All" and "Favorites"
     * entries. It is lazy because _filters is declared below, and an eager initializer here would
     * run before _filters is set.
     */
    val abcItemsView: LiveData<List<KaraokeAbcItem>> by lazy { _filters.map { filters -> filters.map { KaraokeAbcItem(it.id, it.title) } } }

    private val _filters = MutableLiveData<List<FilterItem>>()

    private val _selectedFilter = MutableLiveData("*")
    val selectedFilterView: LiveData<String> = _selectedFilter

    /**
     * Starts empty, so emptyText starts as "No songs found".
     */
    @JvmField val filterHint = MutableLiveData("")

    /** What the empty list says: no songs at all, or none for the search text in [filterHint]. */
    val emptyText: LiveData<String> = filterHint.map { hint ->
        if (hint.isNullOrBlank()) "No songs found" else "No songs match \"${hint.trim()}\""
    }

    private val _isLoading = MutableLiveData<Boolean>()
    @JvmField val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessageView: LiveData<String?> = _errorMessage

    private val _totalSongs = MutableLiveData<Int>()

    // Pagination state
    private var currentPage = 1
    /**
     * Set false once the last page is reached or a page fails. While false, loadMoreSongs does
     * nothing.
     */
    private var hasMore = true
    private var loadJob: Job? = null

    data class FilterItem(
        val id: String,
        val title: String,
        val isSelected: Boolean = false,
        val songCount: Int = 0
    )

    init {
        AppLogger.instance.info("KaraokeViewModel: Initialized")
        /**
         * Seeds the two fixed chips so the filter row has content before the ABC list arrives.
         */
        _filters.value = listOf(
            FilterItem("*", "All", true),
            FilterItem("favorites", "\u2b50 Favorites")
        )
    }

    /**
     * Loads the ABC list and rebuilds the category filters from it.
     */
    fun loadAbcList() {
        viewModelScope.launch {
            val result = repository.getAbc()
            if (result is Result.Success) {
                val items = result.data
                // An empty result keeps the filters that are already there.
                if (items.isNotEmpty()) {
                    _abcItems.value = items
                    // Build category filters from the ABC items
                    val currentFilter = _selectedFilter.value ?: "*"
                    val newFilters = mutableListOf(
                        FilterItem("*", "All", currentFilter == "*"),
                        FilterItem("favorites", "\u2b50 Favorites", currentFilter == "favorites")
                    )
                    // Items flagged isAll are skipped because the "All" chip is already added
                    // above.
                    items.filter { !it.isAll }.forEach { abcItem ->
                        newFilters.add(FilterItem(abcItem.id, abcItem.title, currentFilter == abcItem.id))
                    }
                    _filters.value = newFilters
                }
                AppLogger.instance.info("KaraokeViewModel: Loaded ${items.size} ABC items")
            } else if (result is Result.Failure) {
                AppLogger.instance.warn("KaraokeViewModel: Failed to load ABC - ${result.exception.message}")
            }
        }
    }

    /**
     * Loads all song pages, then applies [filter] client-side.
     */
    fun loadSongs(filter: String = _selectedFilter.value ?: "*", reset: Boolean = true) {
        // If we already have all songs (not only the favourites), just apply the filter client-side
        if (allSongs.isNotEmpty() && !hasMore && filter != "favorites" && _selectedFilter.value != "favorites") {
            // This shortcut applies only when every page is held and neither the old nor the new
            // filter is favorites. A favorites load fetches with fav = 1, so allSongs then holds
            // only favorites and cannot serve other filters.
            applyFilter(filter)
            return
        }

        // Cancelling stops two loops from appending pages to allSongs at the same time.
        loadJob?.cancel()
        if (reset) {
            currentPage = 1
            hasMore = true
            // With reset false, the loop resumes at the saved currentPage and appends to the songs
            // already held.
            allSongs = emptyList()
        }

        loadJob = viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            _selectedFilter.value = filter
            // The chip selection changes before fetching, so it reflects the choice while pages
            // load.
            updateFilterSelection(filter)

            val favoritesOnly = filter == "favorites"

            try {
                var totalItems = 0
                while (hasMore) {
                    val result = repository.getSongs(
                        page = currentPage,
                        fav = if (favoritesOnly) 1 else 0,
                        text = "*",
                        sort = "singer"
                    )
                    // Checked after the suspending call, so a cancelled job drops its page instead
                    // of appending it.
                    ensureActive()
                    when (result) {
                        is Result.Success -> {
                            // Accumulate songs across pages
                            allSongs = allSongs + result.data.songs
                            totalItems = result.data.totalItems
                            // Rounds up. For 30 items, (30 + 13) / 14 = 3 pages, so the loop stops
                            // after page 3. For 0 items it is 0 pages, and the loop stops after
                            // page 1.
                            val pagesNeeded = (totalItems + 13) / 14 // 14 songs per page
                            AppLogger.instance.info("KaraokeViewModel: Loaded page $currentPage/$pagesNeeded (${allSongs.size}/$totalItems songs)")
                            currentPage++
                            if (currentPage > pagesNeeded) {
                                hasMore = false
                            }
                        }
                        is Result.Failure -> {
                            // The error is shown only when nothing was loaded. Pages already
                            // fetched are still filtered and shown.
                            if (allSongs.isEmpty()) {
                                _errorMessage.value = result.exception.message
                            }
                            hasMore = false
                            AppLogger.instance.warn("KaraokeViewModel: Failed to load songs - ${result.exception.message}")
                            break
                        }
                    }
                }
                _totalSongs.value = totalItems
                AppLogger.instance.info("KaraokeViewModel: All ${allSongs.size} songs loaded, applying filter '$filter'")
                applyFilter(filter)
            } catch (e: CancellationException) {
                // Rethrown so cancellation is not reported as a load error.
                throw e
            } catch (e: Exception) {
                _errorMessage.value = e.message
                AppLogger.instance.error(e, "KaraokeViewModel: Error loading songs")
            } finally {
                // A cancelled job skips this step, so it cannot clear the loading flag that its
                // replacement job has just set.
                if (isActive) _isLoading.value = false
            }
        }
    }

    /**
     * Reloads every page for the current filter (pull to refresh) when [reset], rather than
     * reapplying the filter to the songs already held.
     */
    fun loadSongs(reset: Boolean) {
        // Setting hasMore true makes loadSongs skip its refilter shortcut and fetch again.
        if (reset) hasMore = true
        loadSongs(_selectedFilter.value ?: "*", reset)
    }

    /** Fetches the pages not loaded yet, appending to the songs held; nothing when all are loaded. */
    fun loadMoreSongs() {
        // With reset false, earlier pages are kept and fetching continues from currentPage.
        if (hasMore) loadSongs(_selectedFilter.value ?: "*", reset = false)
    }

    /**
     * Filter loaded songs by category (client-side).
     */
    fun applyFilter(filter: String) {
        val filtered = when {
            filter == "*" -> allSongs
            filter == "favorites" -> allSongs.filter { it.isFavorite }
            else -> {
                // For example, filter "b" becomes "B", and a singer " beatles" trims to 'b', which
                // uppercases to "B" and matches. A blank singer gives "" and matches no letter.
                val letter = filter.uppercase()
                allSongs.filter { song ->
                    (song.singer.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "") == letter
                }
            }
        }
        _songs.value = filtered
        _selectedFilter.value = filter
        updateFilterSelection(filter)
        AppLogger.instance.info("KaraokeViewModel: Applied filter '$filter' - showing ${filtered.size}/${allSongs.size} songs")
    }

    private fun updateFilterSelection(filterId: String) {
        // Only chips whose id equals filterId become selected. An id with no chip leaves none
        // selected.
        _filters.value = _filters.value?.map { it.copy(isSelected = it.id == filterId) }
    }

}

package app.vod

import logging.AppLogger
import app.repository.RatingRepository
import app.repository.VodRepository
import app.session.ImageUrls
import app.session.Result
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrenix.mobile.data.models.ActorFilter
import com.elrenix.mobile.data.models.DirectorFilter
import com.elrenix.mobile.data.models.EnrichedRating
import com.elrenix.mobile.data.models.PickingChip
import com.elrenix.mobile.data.models.PickingFilter
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.VodCategory
import com.elrenix.mobile.data.models.VodFileOption
import com.elrenix.mobile.data.models.VodGenre
import com.elrenix.mobile.data.models.VodItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Calendar

/**
 * ViewModel for VOD content with infinite scroll support
 *
 * - APP-level poster caching (ID -> URL map)
 */
class VodViewModel(
    val vodRepository: VodRepository
) : ViewModel() {

    // =========================================================================
    // LiveData properties
    // =========================================================================

    // Categories (parent categories)
    private val _categories = MutableLiveData<List<VodCategory>>()
    val categories: LiveData<List<VodCategory>> = _categories

    // Genres (sub-categories)
    private val _genres = MutableLiveData<List<VodGenre>>()

    // VOD items
    internal val _items = MutableLiveData<List<VodItem>>()
    val items: LiveData<List<VodItem>> = _items


    // Loading more state (for infinite scroll)
    internal val _loadingMore = MutableLiveData<Boolean>()

    // File options for series VOD
    private val _fileOptions = MutableLiveData<List<VodFileOption>>()
    @JvmField
    val fileOptions: LiveData<List<VodFileOption>> = _fileOptions

    // Playback URL
    private val _playbackUrl = MutableLiveData<String?>()
    @JvmField
    val playbackUrl: LiveData<String?> = _playbackUrl

    // Subtitles from API
    private val _subtitles = MutableLiveData<List<SubtitleFile>>()
    @JvmField
    val subtitles: LiveData<List<SubtitleFile>> = _subtitles

    // Playback link loading state
    internal val _playbackLoading = MutableLiveData<Boolean>()
    @JvmField
    val playbackLoading: LiveData<Boolean> = _playbackLoading


    // Error message
    internal val _playbackError = MutableLiveData<String?>()
    @JvmField
    val playbackError: LiveData<String?> = _playbackError

    // Search results
    internal val _searchResults = MutableLiveData<List<VodItem>>()
    val searchResults: LiveData<List<VodItem>> = _searchResults

    // Pagination metadata
    internal val _currentPage = MutableLiveData<Int>()

    private val _totalPages = MutableLiveData<Int>()

    // ==========================================
    // PICKING FILTER STATE (ABC / Year / Genre / HD / Ongoing)
    // ==========================================

    /** Current picking filter state */
    private val _pickingFilter = MutableLiveData(PickingFilter.DEFAULT)
    val pickingFilter: LiveData<PickingFilter> = _pickingFilter



    // =========================================================================
    // PICKING FILTERS
    // =========================================================================

    /** Actor matching rules filter state */
    private val _actorFilter = MutableLiveData(ActorFilter.NONE)
    val actorFilter: LiveData<ActorFilter> = _actorFilter

    /** Director matching rules filter state */
    private val _directorFilter = MutableLiveData(DirectorFilter.NONE)
    val directorFilter: LiveData<DirectorFilter> = _directorFilter

    /** Whether any picking filter is active */
    private val _filterActive = MutableLiveData(false)

    /** Incremented on every filter reset to invalidate stale poster enrichment results */
    var filterVersion: Int = 0



    // =========================================================================
    // State variables
    // =========================================================================

    // Current page fetch job — cancelled when a fresh page load starts
    private var fetchJob: kotlinx.coroutines.Job? = null

    // Incremented on every refreshing fetch to invalidate stale page results
    private var coroutinesGeneration = 0

    // ==========================================
    // Poster enrichment job
    // ==========================================
    private var posterEnrichmentJob: kotlinx.coroutines.Job? = null
    // Limits concurrent poster lookups to 3 at a time.
    private val posterSemaphore = kotlinx.coroutines.sync.Semaphore(3)

    // Maximum items to enrich per batch
    private val MAX_BATCH = 500

    // Track current screen/category
    var filterPage = 1          // page number
    private var filterQuery: String? = null    // Stalker "search" parameter
    private var currentSortBy = "added"
    @JvmField var hasMore = true

    private val _searchQuery = MutableLiveData("")
    val searchQuery: LiveData<String> = _searchQuery
    // =========================================================================
    // Enriched ratings, fetched in background and cached
    // =========================================================================
    private val _enrichedRatings = MutableLiveData<Map<String, EnrichedRating>>()
    val enrichedRatings: LiveData<Map<String, EnrichedRating>> = _enrichedRatings

    // Cache: ID → EnrichedRating
    private val enrichedRatingCache = java.util.concurrent.ConcurrentHashMap<String, EnrichedRating>()

    // ==========================================
    // APP-LEVEL POSTER CACHE (item_id -> poster_url)
    // ==========================================
    private val _posters = MutableLiveData<Map<String, String>>(emptyMap())
    val posters: LiveData<Map<String, String>> = _posters
    /**
     * Concurrent maps because poster lookups write from IO threads while the main thread reads and
     * copies.
     */
    private val posterCache = java.util.concurrent.ConcurrentHashMap<String, String>()
    // Tracks IDs already sent to enrichPosters to prevent re-dispatching concurrent/in-flight requests
    private val fetchedPosterIds = java.util.Collections.synchronizedSet(mutableSetOf<String>())
    // The IDs of the latest batch whose lookups have not finished
    private var unfinishedPosterIds: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    init {
        AppLogger.instance.info("VodViewModel: Initialized")
    }


    // ==========================================
    // PLAYBACK / FILE OPTIONS / DETAILS
    // ==========================================

    /**
     * Load VOD details with file options for series (Stalker API)
     * Fetches vod_info and extracts series episodes
     */
    fun loadDetailsWithFileOptions(movieId: String, vodSeriesId: Int = 0) {
        viewModelScope.launch {
            try {
                AppLogger.instance.info("VodViewModel: loadDetailsWithFileOptions for movieId=$movieId")

                // On success the whole items list is replaced by this single item.
                when (val result = vodRepository.getVodInfoWithEpisodes(movieId, vodSeriesId)) {
                    is Result.Success -> {
                        val (vodItem, fileOptions) = result.data
                        _items.value = listOf(vodItem)
                        _fileOptions.value = fileOptions
                        AppLogger.instance.info(
                            "VodViewModel: Loaded vod_info with ${fileOptions.size} file options"
                        )
                    }
                    is Result.Failure -> {
                        AppLogger.instance.error(result.exception, "VodViewModel: Failed to load vod_info")
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged; fileOptions keeps its previous value.
                AppLogger.instance.error(e, "VodViewModel: Error loading file options")
            }
        }
    }

    /**
     * Fetch a page of VOD items (infinite scroll).
     * Appends-to / replaces the items LiveData automatically.
     *
     * @param categoryType Content type (series / movies / etc.)
     * @param genre        Genre ID or * for all
     * @param sortBy       Sort field
     * @param refresh      true = reset and replace, false = append next page
     */
    fun fetchVodPage(
        categoryType: String? = null,
        genre: String? = null,
        sortBy: String = "added",
        refresh: Boolean = true
    ) {
        if (refresh) {
            // A refresh cancels the running page fetch and bumps the generation, so any response
            // still in flight from an older fetch is recognised as stale and dropped.
            fetchJob?.cancel()
            coroutinesGeneration++
            // The category and genre of a fresh load are what later pages and the picking path use.
            query = categoryType
            lastQuery = genre
            // A fresh browse load also outdates a picking load still in flight.
            generation++
        }

        // Show bottom loading indicator while fetching more pages (not on fresh category load)
        if (!refresh) {
            _loadingMore.value = true
        }

        // The generation is captured before launching, so the coroutine compares against the value
        // current when this request was issued.
        val thisGeneration = coroutinesGeneration

        fetchJob = viewModelScope.launch {
            try {
                val targetPage = if (refresh) {
                    _currentPage.value = 1
                    1
                } else {
                    (_currentPage.value ?: 1) + 1
                }

                AppLogger.instance.info(
                    "VodViewModel: fetchVodPage - type=$categoryType, genre=$genre, sortBy=$sortBy, refresh=$refresh, page=$targetPage"
                )

                // If refreshing (new filter), reset page to 1
                if (refresh) {
                    _currentPage.value = 1
                    hasMore = true
                }

                // Panggil API langsung pakai filterCategoryId + filterQuery yang sudah ada di state
                when (val result = vodRepository.getVodPage(
                    page = targetPage,
                    category = query ?: "*",  // Stalker "category" param
                    search = filterQuery                  // Stalker "search" param (text search)
                )) {
                    is Result.Success -> {
                        // Discard a late result from a superseded fetch
                        if (thisGeneration != coroutinesGeneration) {
                            AppLogger.instance.info("VodViewModel: discarding stale response")
                            return@launch
                        }
                        val data = result.data
                        val newItems = data.items

                        // Client-side picking filter on the returned items
                        val activeFilter = _pickingFilter.value ?: PickingFilter.DEFAULT
                        // The picking filter runs on the client after the server page arrives, so
                        // a page can shrink, e.g. 40 items returned with 3 passing.
                        val filteredItems = activeFilter.applyClient(newItems)

                        val totalPages = data.totalPages
                        val finalList = if (refresh) {
                            filteredItems
                        } else {
                            (_items.value ?: emptyList()) + filteredItems
                        }

                        // An append whose page filters down to nothing leaves the items as they
                        // are and moves past that page; paging goes on while later pages remain.
                        if (filteredItems.isEmpty() && !refresh) {
                            _currentPage.value = targetPage
                            hasMore = targetPage < totalPages
                            AppLogger.instance.info("VodViewModel: No filtered items on page $targetPage/$totalPages")
                        } else {
                            _items.value = finalList
                            _totalPages.value = totalPages
                            // A failed append leaves the page number, so the same page is
                            // requested again next time.
                            _currentPage.value = targetPage

                            // Example: page 2 of 5 keeps hasMore true; page 5 of 5 sets it false.
                            hasMore = targetPage < totalPages
                            AppLogger.instance.info(
                                "VodViewModel: Page $targetPage/$totalPages - " +
                                "added ${filteredItems.size}/${newItems.size} (filtered) items, total=${finalList.size}"
                            )

                            // Enrich newly added items with posters
                            enrichPosters(filteredItems)
                        }
                    }
                    is Result.Failure -> {
                        // A failure from a superseded fetch must not clear the list a newer fetch
                        // has filled.
                        if (thisGeneration != coroutinesGeneration) return@launch
                        AppLogger.instance.error(result.exception, "VodViewModel: Error fetching VOD page")
                        // Only a failed refresh empties the list; a failed append keeps the items
                        // already shown.
                        if (refresh) {
                            _items.value = emptyList()
                            _totalPages.value = 1
                        }
                    }
                }

            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation is rethrown so a fetch cancelled by a refresh is neither logged as
                // an error nor allowed to clear the list.
                throw e
            } catch (e: Exception) {
                AppLogger.instance.error(e, "VodViewModel: Error fetching VOD page")
                if (refresh) {
                    _items.value = emptyList()
                    _totalPages.value = 1
                }
            } finally {
                // Runs for success, failure, stale and cancelled fetches alike, so the bottom
                // indicator never stays on.
                _loadingMore.value = false
            }
        }

    }

    /**
     * Enrich items with posters: first from the current browse list,
     * then through the repository for items still missing one.
     */
    fun enrichPosters(newItems: List<VodItem>) {
        // Cancelling drops lookups still running; the IDs of those that did not finish leave
        // fetchedPosterIds, so this or a later call sends them again.
        posterEnrichmentJob?.cancel()
        fetchedPosterIds.removeAll(unfinishedPosterIds)
        unfinishedPosterIds = java.util.concurrent.ConcurrentHashMap.newKeySet()
        // clearFilters increments filterVersion; lookups compare against this snapshot and drop
        // their results after a reset.
        val thisGeneration = filterVersion

        // Current list items that already carry a screenshot or poster, by ID
        val allItems = (_items.value ?: emptyList())
            .filter { it.id.isNotBlank() && (it.screenshotUri.isNotBlank() || !it.poster.isNullOrBlank()) }
            .associateBy { it.id }

        // Skip IDs that were already sent for enrichment
        val batch = newItems.asSequence()
            .map { it.id }
            .filter { it.isNotBlank() && it !in fetchedPosterIds }
            .take(MAX_BATCH)
            .toList()
        if (batch.isEmpty()) {
            return
        }
        // IDs are marked before any lookup starts; the next call frees those cut short, but an ID
        // whose lookup fails is not retried.
        fetchedPosterIds.addAll(batch)

        // ── PASS 1: Instant resolve from the browse list (no network) ──
        val cacheHits = mutableListOf<String>()
        for (id in batch) {
            val item  = allItems[id] ?: continue
            // screenshotUri wins over poster when both are set.
            val memPoster = item.screenshotUri.takeIf { it.isNotBlank() }
                ?: item.poster?.takeIf { it.isNotBlank() }
                ?: continue
            val postUrl = ImageUrls.resolveUrl(memPoster)
            if (postUrl.isNullOrBlank()) continue
            posterCache[id] = postUrl
            cacheHits.add(id)
        }

        if (cacheHits.isNotEmpty()) {
            // A copy is posted so observers get a snapshot rather than the live concurrent map;
            // postValue is used because the same map is also posted from IO threads.
            _posters.postValue(HashMap(posterCache))
            AppLogger.instance.info("PosterEnrich: ${cacheHits.size} cache-hit(s) from browse list (ids=$cacheHits)")
        }

        // ── PASS 2: Stalker fallback for items that had NO in-memory poster ──
        val noPoster = newItems.filter { it.id in batch && it.id !in cacheHits }
        if (noPoster.isEmpty()) return

        AppLogger.instance.info("PosterEnrich: ${noPoster.size} need Stalker fallback (ids=${noPoster.map { it.id }})")
        val unfinished = unfinishedPosterIds.apply { addAll(noPoster.map { it.id }) }

        posterEnrichmentJob = viewModelScope.launch {
            // One async per item on IO, with the semaphore allowing 3 at once. Each lookup is
            // capped at 2500 ms and a movie may need two, so 30 movies could take up to 30 / 3 × 5
            // s = 50 s.
            noPoster.map { item ->
                async(Dispatchers.IO) {
                    posterSemaphore.withPermit {
                        // Checked after acquiring the permit, so lookups still queued when the
                        // filters are reset skip the network entirely.
                        if (thisGeneration != filterVersion) return@withPermit
                        val id = item.id
                        try {
                            val resolved: VodItem? = if (item.isSeries) {
                                // Series: use getVodByMovieId
                                val r = withTimeoutOrNull(2500L) { vodRepository.getVodByMovieId(id) }
                                if (r == null) {
                                    AppLogger.instance.warn("PosterEnrich: series timeout id=$id")
                                }
                                if (r is Result.Success) r.data else null
                            } else {
                                // Movies: getVodInfo first, getVodByMovieId as fallback
                                val primary = withTimeoutOrNull(2500L) { vodRepository.getVodInfo(id) }
                                if (primary == null) {
                                    AppLogger.instance.warn("PosterEnrich: movie primary timeout id=$id")
                                }
                                if (primary is Result.Success) {
                                    primary.data
                                } else if (thisGeneration == filterVersion) {
                                    val fb = withTimeoutOrNull(2500L) { vodRepository.getVodByMovieId(id) }
                                    if (fb == null) {
                                        AppLogger.instance.warn("PosterEnrich: movie fallback timeout id=$id")
                                    }
                                    if (fb is Result.Success) fb.data else null
                                } else {
                                    null
                                }
                            }

                            // Discard results if the filters were reset while suspended
                            if (thisGeneration == filterVersion && resolved != null) {
                                // Same preference as pass 1: screenshotUri first, then poster,
                                // otherwise nothing is cached.
                                val rawUrl = resolved.screenshotUri.takeIf { it.isNotBlank() }
                                    ?: resolved.poster
                                    ?: ""
                                if (rawUrl.isNotBlank()) {
                                    val posterUrl = ImageUrls.resolveUrl(rawUrl)
                                    if (!posterUrl.isNullOrBlank()) {
                                        posterCache[id] = posterUrl
                                        // Each resolved poster posts a fresh full copy, so
                                        // observers see posters arrive one at a time.
                                        _posters.postValue(HashMap(posterCache))
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            AppLogger.instance.warn(e, "VodViewModel: Poster enrichment failed for $id")
                        }
                        // Neither cancelled nor outdated by a filter change, the lookup is done.
                        if (isActive && thisGeneration == filterVersion) unfinished.remove(id)
                    }
                }
            }.awaitAll()
        }
    }

    /**
     * Fetch enriched ratings in background for the given items (non-blocking).
     * Results: LiveData<Map<id, EnrichedRating>>.
     */
    fun fetchEnrichedRatings(vodItems: List<VodItem>) {
        if (vodItems.isEmpty()) {
            return
        }

        // Ratings accumulate in enrichedRatingCache across calls and refresh does not clear them;
        // a later result replaces an earlier one for the same ID.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val ids = vodItems.map { it.id }
                val result = RatingRepository.getEnrichedRatings(ids)
                // An empty result leaves the published map unchanged.
                if (result.isNotEmpty()) {
                    enrichedRatingCache.putAll(result)
                    _enrichedRatings.postValue(HashMap(enrichedRatingCache))
                }
            } catch (e: Exception) {
                AppLogger.instance.warn(e, "VodViewModel: Enriched ratings fetch failed (non-fatal)")
            }
        }
    }

    /**
     * Get playback link for VOD item with subtitles
     * Returns both playback URL and subtitle tracks
     */
    fun getPlaybackLink(fileId: String, series: String? = null) {
        viewModelScope.launch {
            // The previous URL and subtitles are cleared first, so observers never pair a new
            // loading state with the old link.
            _playbackLoading.value = true
            _playbackUrl.value = null
            _subtitles.value = emptyList()
            AppLogger.instance.info("VodViewModel: Getting playback link with subtitles for fileId=$fileId, series=$series")

            when (val result = vodRepository.getVodPlaybackLinkWithSubtitles(fileId, series)) {
                is Result.Success -> {
                    val playbackResult = result.data
                    _subtitles.value = playbackResult.subtitleFiles
                    AppLogger.instance.info("VodViewModel: Got playback link with ${playbackResult.subtitleFiles.size} external subtitles")

                    _playbackUrl.value = playbackResult.playbackUrl
                    // The error is only cleared on success; on failure the URL stays null and the
                    // message is set.
                    _playbackError.value = null
                }

                is Result.Failure -> {
                    _playbackError.value = "Failed to get playback link: ${result.exception.message}"
                    AppLogger.instance.error(result.exception, "VodViewModel: Error getting playback link")
                }
            }

            // Reached after both branches, ending the loading state whatever the result.
            _playbackLoading.value = false
        }
    }

    // ==========================================
    // PICKING CHIPS (flat list for RecyclerView)
    // ==========================================

    /** Flat chip list built from genres + current filter */
    private val _pickingChips = MutableLiveData<List<PickingChip>>()

    /**
     * Build the flat picking-chip list from the current genres + active filter.
     */
    fun buildPickingChips() {
        val filter = _pickingFilter.value ?: PickingFilter.DEFAULT
        val genres = (_genres.value ?: emptyList<VodGenre>())

        val chips = mutableListOf<PickingChip>()

        // ABC letters: # A-Z *
        val ABC_ALL = listOf("*")
        val ABC_DIGITS = listOf("#")
        val ABC_LETTERS = ('A'..'Z').map { it.toString() }
        // Order is "#", then A to Z, then "*", giving 28 chips.
        for (c in ABC_DIGITS + ABC_LETTERS + ABC_ALL) {
            chips.add(PickingChip.AbcChip(c, filter.abc == c))
        }

        chips.add(PickingChip.Divider("year"))

        // Year chips: *, then current year down to 2000
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        chips.add(PickingChip.YearChip("*", filter.year == "*"))
        // Descending from the current year to 2000 inclusive, so a current year Y gives Y − 1999
        // year chips after "*".
        for (y in currentYear downTo 2000) {
            val yearStr = y.toString()
            chips.add(PickingChip.YearChip(yearStr, filter.year == yearStr))
        }

        chips.add(PickingChip.Divider("genre"))

        // Genre chips: "*" labelled "All"
        chips.add(PickingChip.GenreChip("*", "All", filter.genreId == "*"))

        // Genre chips — only from API, skip "Actor" (actor search is a separate filter)
        val filteredGenres = genres.filter { it.title.lowercase() != "actor" }

        // Genre chips from API
        for (g in filteredGenres) {
            chips.add(PickingChip.GenreChip(g.id, g.title, filter.genreId == g.id))
        }

        chips.add(PickingChip.Divider("options"))

        // HD chip
        chips.add(PickingChip.HdChip(filter.hdOnly))

        // Ongoing (not ended) chip
        chips.add(PickingChip.OngoingChip(filter.notEnded))

        chips.add(PickingChip.Divider("actions"))

        // Done / Clear
        chips.add(PickingChip.DoneChip())
        chips.add(PickingChip.ClearChip())

        _pickingChips.value = chips
        AppLogger.instance.info("VodViewModel: Built ${chips.size} picking chips")

    }

    /**
     * Refresh current view by re-fetching data.
     * Called by pull-to-refresh gesture.
     * Resets all filters and the poster cache, then reloads the current category.
     */
    fun refresh() {
        // Reset all filters to default (no active picking)
        clearFilters()

        // clearFilters has already bumped filterVersion; clearing both caches lets every ID be
        // looked up again after the reload.
        posterEnrichmentJob?.cancel()
        posterCache.clear()
        fetchedPosterIds.clear()

        // Uses value, not postValue, so refresh must run on the main thread.
        _posters.value = emptyMap()

        // clearFilters does not touch query or filterQuery, so the reload keeps the
        // same category and search text.
        fetchVodPage(categoryType = query, sortBy = currentSortBy, refresh = true)
    }

    /**
     * Check if any picking filter is currently active (non-default)
     */
    fun hasActiveFilters(): Boolean {
        val filter = _pickingFilter.value ?: PickingFilter.DEFAULT
        val af = _actorFilter.value ?: ActorFilter.NONE
        val df = _directorFilter.value ?: DirectorFilter.NONE

        // Active when the picking filter differs from DEFAULT or either the actor or director
        // filter reports itself active.
        return (filter != PickingFilter.DEFAULT) || af.isActive || df.isActive
    }

    /**
     * Clear all filters in local state — DOES NOT call fetchVodPage().
     *
     * It is the caller's responsibility to call fetchVodPage()
     * when a fresh data reload is actually needed.
     */
    fun clearFilters() {
        // Bumped first, so poster lookups still in flight drop their results before the filters
        // change.
        filterVersion++             // Invalidate any pending poster enrichment results
        _pickingFilter.value  = PickingFilter.DEFAULT
        _actorFilter.value    = ActorFilter.NONE
        _directorFilter.value = DirectorFilter.NONE

        // Rebuilds the chips so their selected states match the reset filter.
        buildPickingChips()
        AppLogger.instance.info("VodViewModel: Filter state reset (no reload)")

    }

    // =========================================================================
    // The names the screens and the loading helpers use. Each LiveData below is the same object
    // as the backing field it is bound to, so every piece of state has one value.
    // =========================================================================

    /** List (and playback-link) loading; the same LiveData as [_playbackLoading]. */
    @JvmField val playbackLoadingData: MutableLiveData<Boolean> = _playbackLoading
    @JvmField val loadingMoreData: MutableLiveData<Boolean> = _loadingMore
    @JvmField val itemsData: MutableLiveData<List<VodItem>> = _items
    /** The error message shown by the browse screen; the same LiveData as [_playbackError]. */
    @JvmField val playbackErrorData: MutableLiveData<String?> = _playbackError
    @JvmField val statusMessageData: MutableLiveData<String?> = _playbackError
    @JvmField val fileOptionsData: MutableLiveData<List<VodFileOption>> = _fileOptions
    @JvmField val subtitlesData: MutableLiveData<List<SubtitleFile>> = _subtitles
    @JvmField val playbackUrlData: MutableLiveData<String?> = _playbackUrl
    @JvmField val categoriesData: MutableLiveData<List<VodCategory>> = _categories
    @JvmField val currentPageData: MutableLiveData<Int> = _currentPage
    @JvmField val totalPagesData: MutableLiveData<Int> = _totalPages
    @JvmField val searchResultsData: MutableLiveData<List<VodItem>> = _searchResults
    @JvmField val actorFilterData: MutableLiveData<ActorFilter> = _actorFilter
    @JvmField val directorFilterData: MutableLiveData<DirectorFilter> = _directorFilter
    @JvmField val pickingFilterData: MutableLiveData<PickingFilter> = _pickingFilter
    /** Enriched ratings by item id; the same LiveData as [enrichedRatings]. */
    @JvmField val ratingsData: MutableLiveData<Map<String, EnrichedRating>> = _enrichedRatings
    val ratings: LiveData<Map<String, EnrichedRating>> get() = _enrichedRatings
    val ratingsCache: java.util.concurrent.ConcurrentHashMap<String, EnrichedRating> get() = enrichedRatingCache

    /** The category the list shows, as the loaders last set it. */
    @JvmField val selectedCategoryData = MutableLiveData<String?>()

    /** Total matches of the current search or actor/director filter. */
    @JvmField val totalSearchPages = MutableLiveData<Int>()

    // List paging: the category, the genre and the page the picking path has loaded.
    @JvmField var query: String? = null
    @JvmField var lastQuery: String? = null
    @JvmField var page = 1
    var sortBy: String
        get() = currentSortBy
        set(value) { currentSortBy = value }

    /** Incremented by every fresh list load; a load whose captured value differs is stale. */
    @JvmField var generation = 0

    // Search paging: the text (or the actor/director name), its total and the last page loaded.
    @JvmField var searchText: String = ""
    var searchTotal = 0
    @JvmField var searchPage = 1

    /** The category a search runs in: the list's category. */
    var yearFilter: String?
        get() = query
        set(value) { query = value }

    /** Whether the search or filter results have more pages to load. */
    @JvmField var hasMoreSearchResults = false

    /** Incremented by every new search; search pages captured under another value are dropped. */
    @JvmField var searchGeneration = 0

    // The running search-page and picking-page jobs.
    @JvmField var pendingJob: kotlinx.coroutines.Job? = null
    @JvmField var enrichJob: kotlinx.coroutines.Job? = null

    // =========================================================================
    // Members the screens call
    // =========================================================================

    /** Loads the VOD categories into [categories]. */
    fun loadCategories() {
        viewModelScope.launch(block = LoadCategoriesTask(this, null))
    }

    /** A title's details and its file options (a series: its seasons, or a season's episodes). */
    fun loadDetails(movieId: String, seasonId: Int = 0) = loadDetailsWithFileOptions(movieId, seasonId)

    /** The file options of a title, a season or an episode into [fileOptions]. */
    fun loadFileOptions(movieId: String, seasonId: Int = 0, episodeId: Int = 0) {
        viewModelScope.launch(block = LoadFileOptionsJob(this, movieId, seasonId, episodeId, null))
    }

    companion object {
        /**
         * [loadFileOptions] in the form the file picker calls it: a title's options, or a
         * season's episodes; [mask] marks the arguments left at their defaults.
         */
        @JvmStatic
        fun loadFileOptions(viewModel: VodViewModel, movieId: String, seasonId: Int, @Suppress("UNUSED_PARAMETER") mask: Int) =
            viewModel.loadFileOptions(movieId, seasonId)
    }

    /** Resolves an episode's file and its playback link into [playbackUrl] and [subtitles]. */
    fun getEpisodePlaybackLink(vodId: String, seasonId: Int, episodeId: Int, seriesNumber: String) {
        viewModelScope.launch { GetEpisodePlaybackLinkJob(this@VodViewModel, vodId, seasonId, episodeId, seriesNumber).launch() }
    }

    /** Fetches the enriched rating of one title into [ratings]. */
    fun fetchEnrichedRating(item: VodItem) {
        viewModelScope.launch(Dispatchers.IO) { FetchEnrichedRatingJob(item, this@VodViewModel).launch() }
    }

    /** Enriched ratings of the titles on screen; see [fetchEnrichedRatings]. */
    fun fetchRatings(vodItems: List<VodItem>) = fetchEnrichedRatings(vodItems)

    /** Searches [text] in the list's category, three pages at once, into [searchResults]. */
    fun search(text: String) {
        pendingJob?.cancel()
        searchGeneration++
        searchText = text
        searchPage = 1
        searchTotal = 0
        hasMoreSearchResults = false
        _searchQuery.value = text
        val version = searchGeneration
        val category = query ?: "*"
        pendingJob = viewModelScope.launch { VodSearchLoader(this, this@VodViewModel, text, category, version).load() }
    }

    /** Ends the search: its pages still loading are dropped and the query is forgotten. */
    fun clearSearch() {
        pendingJob?.cancel()
        searchGeneration++
        searchText = ""
        hasMoreSearchResults = false
        _searchQuery.value = ""
    }

    /** Lists the list's category through the picking filter (letter, year, genre...). */
    fun applyPickingFilter(filter: PickingFilter) {
        fetchJob?.cancel()
        enrichJob?.cancel()
        coroutinesGeneration++
        generation++
        _pickingFilter.value = filter
        val version = generation
        val category = query ?: "*"
        enrichJob = viewModelScope.launch {
            VodPickingLoader(this, this@VodViewModel, category, currentSortBy, filter, version).load()
            enrichPosters(_items.value ?: emptyList())
        }
    }

    /** The titles of an actor from the billing server into [searchResults]. */
    fun filterByActor(actorName: String) {
        filterVersion++
        // The filter shows as active while its titles load; the other person filter ends.
        _actorFilter.value = ActorFilter(actorName, true)
        _directorFilter.value = DirectorFilter.NONE
        val version = filterVersion
        viewModelScope.launch {
            ActorFilterCoroutine(this@VodViewModel, actorName, app.api.ApiClient.getMacAddress(), "", version)()
        }
    }

    /** The titles of a director from the billing server into [searchResults]. */
    fun filterByDirector(directorName: String) {
        filterVersion++
        // The filter shows as active while its titles load; the other person filter ends.
        _directorFilter.value = DirectorFilter(directorName, true)
        _actorFilter.value = ActorFilter.NONE
        val version = filterVersion
        viewModelScope.launch {
            ApplyDirectorFilterJob(this@VodViewModel, directorName, app.api.ApiClient.getMacAddress(), "", version).launch()
        }
    }
}

/*
 * Loads the first three pages of a filtered catalogue request at the same time and merges them
 * into the view model's item state. It first resets the paging fields and raises the loading flag.
 * It then awaits all three repository calls, adds successful pages to one list and logs failed
 * ones. It writes results only if its loadVersion still equals viewModel.generation, so a newer
 * load makes this one drop its output.
 */
package app.vod

import app.session.Result
import com.elrenix.mobile.data.models.PickingFilter
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class VodPickingLoader(
    private val scope: CoroutineScope,
    private val viewModel: VodViewModel,
    private val category: String,
    private val filterTag: String,
    private val filter: PickingFilter,
    private val loadVersion: Int
) {
    suspend fun load() {
        viewModel._playbackLoading.value = true
        viewModel._loadingMore.value = false
        // Paging restarts at page 1, and hasMore is assumed true until the fetched pages show
        // otherwise; sortBy is set here because the requests below read it back as filterKey.
        viewModel.page = 1
        viewModel.query = category
        viewModel.sortBy = filterTag
        viewModel.hasMore = true
        viewModel.selectedCategoryData.value = category

        val abc = filter.abc
        val year = filter.year
        val genreId = filter.genreId
        val hdOnly = filter.hdOnly
        AppLogger.log(buildString { append("VodViewModel: Loading VOD with picking - category="); append(category); append(", abc="); append(abc); append(", year="); append(year); append(", genre="); append(genreId); append(", hd="); append(hdOnly) })

        // All three requests start at once in the given scope; awaitAll returns results in page
        // order, so index + 1 below is the page number.
        val results =
            (1..3).map { pageNum ->
                scope.async {
                    viewModel.vodRepository.getVodWithPicking(
                        category = category,
                        genre = genreId,
                        page = pageNum,
                        filterKey = viewModel.sortBy,
                        abc = abc,
                        charCode = year,
                        hd = hdOnly,
                        notEnded = filter.notEnded
                    )
                }
            }.awaitAll()

        val allItems = mutableListOf<com.elrenix.mobile.data.models.VodItem>()
        // Starts at 14, the full-page size that the hasMore check compares against; each
        // successful page overwrites it, so it ends as the size of the last page that loaded.
        var lastPageSize = 14
        var lastTotalResults = 0
        var lastLoadedPage = 0

        // A failed page is only logged and its items are missing from the list; later pages still
        // count, e.g. if only pages 1 and 3 succeed, lastLoadedPage ends at 3.
        results.forEachIndexed { index, result ->
            val thisPage = index + 1
            when (result) {
                is Result.Success -> {
                    allItems.addAll(result.data.items)
                    lastPageSize = result.data.items.size
                    lastLoadedPage = thisPage
                    if (result.data.totalItems > 0) lastTotalResults = result.data.totalItems

                    AppLogger.log("VodViewModel: Picking page $thisPage loaded ${result.data.items.size} items")
                }
                is Result.Failure -> {
                    AppLogger.logError(result.exception, "VodViewModel: Error loading picking page $thisPage")
                }
            }
        }

        // Checked after the awaits and before the loading flags are touched, so a superseded load
        // leaves the newer load's flags and items alone.
        if (loadVersion != viewModel.generation) {
            AppLogger.log("VodViewModel: Discarding stale picking load (version $loadVersion != ${viewModel.generation})")
            return
        }

        viewModel._playbackLoading.value = false
        viewModel._loadingMore.value = false

        if (allItems.isNotEmpty()) {
            viewModel.page = lastLoadedPage
            // A short last page means the end; e.g. pages of 14, 14 and 9 give hasMore false and
            // 37 items, and a reported total of 50 is then cut to 37.
            viewModel.hasMore = lastPageSize >= 14

            if (!viewModel.hasMore && lastTotalResults > allItems.size) {
                lastTotalResults = allItems.size
            }
            viewModel._currentPage.value = lastTotalResults
            viewModel._items.value = allItems
            viewModel._playbackError.value = null

            AppLogger.log("VodViewModel: Picking load complete, ${allItems.size} items, total=$lastTotalResults")
        } else {
            // An empty result, including all three pages failing, clears the list and the error
            // instead of reporting one.
            viewModel._currentPage.value = 0
            viewModel._items.value = emptyList()
            viewModel._playbackError.value = null
            AppLogger.log("VodViewModel: No items match picking filter")
        }
    }
}

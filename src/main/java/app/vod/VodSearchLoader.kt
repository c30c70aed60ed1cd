/*
 * Fills the search results for a query within a category by fetching three pages at once and
 * merging the successful ones in page order. searchTotal is updated as each page's result is read,
 * even for a load that is later discarded. searchPage, hasMoreSearchResults, totalSearchPages and
 * the result list change only after the generation check passes. The loading flag is cleared only
 * on that path, so a stale search leaves it as it is.
 */
package app.vod

import app.session.Result
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Runs a search over pages 1-3 in parallel and publishes the results only if loadVersion still
 * equals viewModel.searchGeneration.
 */
class VodSearchLoader(
    private val scope: CoroutineScope,
    private val viewModel: VodViewModel,
    private val query: String,
    private val category: String,
    private val loadVersion: Int
) {
    suspend fun load() {
        viewModel._playbackLoading.value = true
        viewModel._loadingMore.value = false
        AppLogger.log("VodViewModel: Searching for: $query in category: $category (loading 3 pages)")

        val results =
            (1..3).map { pageNum ->
                scope.async {
                    viewModel.vodRepository.searchVod(pageNum, query, category)
                }
            }.awaitAll()

        val allItems = mutableListOf<com.elrenix.mobile.data.models.VodItem>()
        // Starts at 14 so the more-results check always has a value; each successful page
        // overwrites it, so it ends as the size of the last page that loaded.
        var lastPageSize = 14

        results.forEachIndexed { index, result ->
            val thisPage = index + 1
            when (result) {
                is Result.Success -> {
                    allItems.addAll(result.data.items)
                    lastPageSize = result.data.items.size
                    // searchTotal holds the total item count, overwritten by each page that reports
                    // a positive total.
                    if (result.data.totalItems > 0) viewModel.searchTotal = result.data.totalItems
                    AppLogger.log("VodViewModel: Search page $thisPage loaded ${result.data.items.size} items, total=${viewModel.searchTotal}")
                }
                is Result.Failure -> {
                    AppLogger.logError(result.exception, "VodViewModel: Error loading search page $thisPage")
                }
            }
        }

        if (loadVersion != viewModel.searchGeneration) {
            AppLogger.log("VodViewModel: Discarding stale search (version $loadVersion != ${viewModel.searchGeneration})")
            return
        }

        if (allItems.isNotEmpty()) {
            // searchPage is set to 3 whenever anything loaded, whichever pages failed.
            viewModel.searchPage = 3
            // More results need both a full last page and fewer items than the reported total;
            // e.g. 42 items with a total of 42 give false even if page 3 held 14. When there are
            // no more, a larger reported total is cut to the loaded count, e.g. 100 becomes 30.
            viewModel.hasMoreSearchResults = lastPageSize >= 14 && allItems.size < viewModel.searchTotal

            if (!viewModel.hasMoreSearchResults && viewModel.searchTotal > allItems.size) {
                viewModel.searchTotal = allItems.size
            }
            viewModel.totalSearchPages.value = viewModel.searchTotal
            viewModel._searchResults.value = allItems
            viewModel._playbackError.value = null

            AppLogger.log("VodViewModel: Search complete, ${allItems.size} items, total=${viewModel.searchTotal}, hasMorePages=${viewModel.hasMoreSearchResults}")
        } else {
            // With nothing loaded, the count and the list are emptied and no further results are
            // offered.
            viewModel.totalSearchPages.value = 0
            viewModel._searchResults.value = emptyList()
            viewModel.hasMoreSearchResults = false
            AppLogger.log("VodViewModel: No search results found")
        }

        viewModel._playbackLoading.value = false
    }
}

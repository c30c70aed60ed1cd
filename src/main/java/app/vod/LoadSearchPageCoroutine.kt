package app.vod

import logging.AppLogger
import app.session.Result
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Loads the next page of search results and appends it to the search result list.
 * Results of a request whose [version] is no longer current are discarded.
 */
internal suspend fun VodViewModel.loadNextSearchPage(version: Int) {
    when (val result = vodRepository.searchVod(searchPage, searchText, yearFilter)) {
            is Result.Success -> {
                if (version != searchGeneration) {
                    AppLogger.log("VodViewModel: Discarding stale search page (version $version != $searchGeneration)")
                    loadingMoreData.value = false
                    return
                }
                // Appends to the existing results instead of replacing them.
                val currentList = searchResultsData.value.orEmpty()
                val newList = currentList + result.data.items
                searchResultsData.value = newList
                // More results are expected only when this page had at least 14 items and the
                // combined list is still below searchTotal; e.g. 14 new items bringing the total to
                // 28 with searchTotal 30 keeps paging on.
                hasMoreSearchResults = result.data.items.size >= 14 && newList.size < searchTotal
                statusMessageData.value = null

                AppLogger.log(
                        "VodViewModel: Search page $searchPage loaded ${result.data.items.size} items, total now ${searchResultsData.value?.size}, hasMore=$hasMoreSearchResults"
                )
            }
            is Result.Failure -> {
                // Failure leaves earlier results in place.
                statusMessageData.value = "Failed to load more: ${result.exception.message}"
                AppLogger.error(
                        result.exception,
                        "VodViewModel: Error loading search page $searchPage"
                )
            }
        }

    loadingMoreData.value = false
}

/** [loadNextSearchPage] in the form the scroll listener launches it. */
class LoadSearchPageCoroutine(
    private val viewModel: VodViewModel,
    private val version: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadNextSearchPage(version)
}

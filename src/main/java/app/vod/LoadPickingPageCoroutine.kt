/*
 * Requests one page of VOD items narrowed by genre, letter, year, HD and not-ended flags, and
 * appends it to itemsData. The category, page number and sort key come from the view model's
 * query, page and sortBy fields, so those must already be set, as a refresh in loadVodItems does.
 * A version check against generation drops a success that belongs to an older load.
 * LoadPickingPageCoroutine wraps the call as a suspend function of a CoroutineScope so it can be
 * launched as a coroutine body.
 */
package app.vod

import com.elrenix.mobile.data.models.PickingFilter
import logging.AppLogger
import app.session.Result
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Loads the next page of VOD items matching [filter] and appends it to the item list.
 * Results of a request whose [version] is no longer current are discarded.
 */
internal suspend fun VodViewModel.loadNextPageWithPicking(
        filter: PickingFilter,
        version: Int
) {
    AppLogger.log(
            "VodViewModel: Loading page $page with picking - abc=${filter.abc}, year=${filter.year}, genre=${filter.genreId}"
    )

    // The year filter is passed as charCode, and the view model's query is passed as the category.
    when (val result = vodRepository.getVodWithPicking(
            category = query,
            genre = filter.genreId,
            page = page,
            filterKey = sortBy,
            abc = filter.abc,
            charCode = filter.year,
            hd = filter.hdOnly,
            notEnded = filter.notEnded
    )) {
            is Result.Success -> {
                // For example, a request started with version 3 whose result arrives after
                // generation has moved to 4 is dropped without touching the list.
                if (version != generation) {
                    AppLogger.log("VodViewModel: Discarding stale picking page (version $version != $generation)")
                    return
                }
                val currentList = itemsData.value.orEmpty()
                val newList = currentList + result.data.items
                itemsData.value = newList
                // A full page of 14 items keeps paging on, while 9 items ends it. When the total
                // is a multiple of 14, one more request is made and it returns fewer items.
                hasMore = result.data.items.size >= 14
                statusMessageData.value = null

                AppLogger.log(
                        "VodViewModel: Loaded ${result.data.items.size} items with picking, total now ${itemsData.value?.size}, hasMorePages=$hasMore"
                )
            }
            is Result.Failure -> {
                // The items already shown stay in place; only the message changes.
                statusMessageData.value = "Failed to load more: ${result.exception.message}"
                AppLogger.error(
                        result.exception,
                        "VodViewModel: Error loading next page with picking"
                )
            }
        }

        // Reached after a failure or a current success, and it ends the loading-more state.
        loadingMoreData.value = false
}

/** [loadNextPageWithPicking] in the form the scroll listener launches it. */
class LoadPickingPageCoroutine(
    private val viewModel: VodViewModel,
    private val filter: PickingFilter,
    private val version: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadNextPageWithPicking(filter, version)
}

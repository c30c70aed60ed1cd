/*
 * Loads the VOD list for a category, genre and sort key, either as a refresh or as one more page.
 * A refresh stores the paging fields, fetches pages 1 to 3 concurrently in the given scope, and
 * replaces itemsData with what arrived. The other path requests the stored page and appends it.
 * Both paths compare version with generation after the network work and publish nothing when a
 * newer load has started. The fields page, query, sortBy and hasMore set here are the same ones
 * loadNextPageWithPicking reads.
 */
package app.vod

import com.elrenix.mobile.data.models.VodItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import logging.AppLogger
import app.session.Result

/**
 * Loads VOD items. A refresh resets the paging state and loads the first three pages in
 * parallel; otherwise the current page is loaded and appended to the item list.
 * Results of a request whose [version] is no longer current are discarded.
 */
internal suspend fun VodViewModel.loadVodItems(
        scope: CoroutineScope,
        refresh: Boolean,
        category: String,
        genre: String,
        sortBy: String,
        version: Int
) {
    // A refresh overwrites page, query, lastQuery, sortBy and hasMore, which later page loads
    // read, and records the category in selectedCategoryData.
    if (refresh) {
        playbackLoadingData.value = true
        loadingMoreData.value = false
        page = 1
        query = category
        lastQuery = genre
        // The qualifier is needed because the sortBy parameter shadows the view model's property
        // of the same name.
        this@loadVodItems.sortBy = sortBy
        hasMore = true
        selectedCategoryData.value = category
    }

        AppLogger.log(
                "VodViewModel: Loading VOD items - category=$category, genre=$genre, sortBy=${this.sortBy}, page=$page"
        )

        when {
            refresh -> {
                AppLogger.log("VodViewModel: Loading 3 pages in parallel with sortBy=${this.sortBy}")

                // Three requests of 14 items each run concurrently, so one refresh can bring up to
                // 42 items.
                val deferredResults = (1..3).map { pageNum ->
                    scope.async {
                        vodRepository.getVodList(
                            page = pageNum,
                            pageSize = 14,
                            sortBy = this@loadVodItems.sortBy,
                            category = category,
                            genre = genre
                        )
                    }
                }

                // Waits for all three requests, and the results keep page order whatever order
                // they finish in.
                val results = deferredResults.awaitAll()

                val allItems = mutableListOf<VodItem>()
                var totalItems = 0
                var anySuccess = false
                var lastPageItemCount = 14
                var lastLoadedPage = 0

                // Items are added in page order and failed pages are skipped. lastLoadedPage and
                // lastPageItemCount end up describing the highest page that succeeded; for
                // example, if pages 1 and 2 succeed with 14 items each and page 3 fails, they end
                // as 2 and 14.
                results.forEachIndexed { index, result ->
                    when (result) {
                        is Result.Success -> {
                            anySuccess = true
                            allItems.addAll(result.data.items)
                            lastPageItemCount = result.data.items.size
                            lastLoadedPage = index + 1
                            // Any positive total replaces the running value, so the last
                            // successful page that reports one wins. A total of zero keeps the
                            // earlier value.
                            if (result.data.totalItems > 0) {
                                totalItems = result.data.totalItems
                            }
                            AppLogger.log(
                                    "VodViewModel: Page ${index + 1} loaded ${result.data.items.size} items, total=$totalItems"
                            )
                        }
                        is Result.Failure -> {
                            AppLogger.error(result.exception, "VodViewModel: Error loading page ${index + 1}")
                        }
                    }
                }

                // The check runs only after all three requests finish, so a refresh superseded in
                // the meantime publishes nothing.
                if (version != generation) {
                    AppLogger.log("VodViewModel: Discarding stale initial load (version $version != $generation)")
                    return@loadVodItems
                }

                playbackLoadingData.value = false
                loadingMoreData.value = false

                when {
                    allItems.isNotEmpty() -> {
                        // Page holds the last page that loaded, so a failed last page is
                        // requested again.
                        page = lastLoadedPage
                        // For example, if page 3 returned 5 items, hasMore becomes false.
                        hasMore = lastPageItemCount >= 14
                        // Without further pages the total can't exceed what was loaded.
                        if (!hasMore && totalItems > allItems.size) {
                            // For example, a reported total of 50 with pages of 14, 14 and 5 items
                            // becomes 33.
                            totalItems = allItems.size
                        }
                        // currentPageData receives the item total, not a page number.
                        currentPageData.value = totalItems
                        itemsData.value = allItems
                        statusMessageData.value = null
                        AppLogger.log(
                                "VodViewModel: Initial load complete, ${allItems.size} items, total=$totalItems, hasMorePages=$hasMore"
                        )
                    }
                    // At least one page succeeded but none returned items, so the category is
                    // shown as empty with no error message.
                    anySuccess -> {
                        page = 1
                        hasMore = false
                        currentPageData.value = 0
                        itemsData.value = emptyList()
                        statusMessageData.value = null
                        AppLogger.log("VodViewModel: Category is empty — emitting empty list")
                    }
                    else -> {
                        // Every page failed; the list is emptied and a failure message is set.
                        page = 1
                        hasMore = false
                        currentPageData.value = 0
                        statusMessageData.value = "Failed to load content"
                        itemsData.value = emptyList()
                        AppLogger.warn("VodViewModel: All initial-load pages errored")
                    }
                }
            }
            else -> {
                // Requests the page held in page as it stands; this function does not advance it.
                when (val result = vodRepository.getVodList(
                        page = page,
                        pageSize = 14,
                        sortBy = this@loadVodItems.sortBy,
                        category = category,
                        genre = genre
                )) {
                    is Result.Success -> {
                        // A page whose version is no longer current is not appended.
                        if (version != generation) {
                            loadingMoreData.value = false
                            AppLogger.log("VodViewModel: Discarding stale page load (version $version != $generation)")
                            return@loadVodItems
                        }
                        AppLogger.log(
                                "VodViewModel: API call successful, received ${result.data.items.size} items"
                        )
                        val currentList = itemsData.value.orEmpty()
                        // The new page goes after the existing items, so the earlier list is kept.
                        val newList = currentList + result.data.items
                        itemsData.value = newList
                        AppLogger.log(
                                "VodViewModel: Appended to list, vodItems.value now has ${itemsData.value?.size} items"
                        )

                        hasMore = result.data.items.size >= 14
                        statusMessageData.value = null

                        AppLogger.log(
                                "VodViewModel: Loaded ${result.data.items.size} VOD items, hasMorePages=$hasMore"
                        )
                    }
                    is Result.Failure -> {
                        // A failure leaves the current list in place.
                        statusMessageData.value = "Unable to load content. Please try again."
                        AppLogger.error(result.exception, "VodViewModel: Error loading VOD items")
                    }
                }

                // Both flags are cleared after either outcome of the single-page request.
                playbackLoadingData.value = false
                loadingMoreData.value = false
                AppLogger.log(
                        "VodViewModel: Finished loading, isLoading=false, isLoadingMore=false"
                )
            }
        }
}

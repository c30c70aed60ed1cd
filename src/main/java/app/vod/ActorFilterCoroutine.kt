/*
 * Runs one actor-filter request for VodViewModel and writes its outcome into the view model's live
 * state. It resets loading and search state, then fetches up to 500 items from page 1 in a single
 * call. The result is applied only if requestVersion still equals viewModel.filterVersion, so a
 * filter started later always wins. A stale response is dropped without clearing the loading flag,
 * which the newer request owns.
 */
package app.vod

import app.session.Result
import com.elrenix.mobile.data.models.ActorFilter
import logging.AppLogger

internal class ActorFilterCoroutine(
    private val viewModel: VodViewModel,
    private val actorName: String,
    private val macAddress: String,
    private val sessionToken: String,
    private val requestVersion: Int
) {
    suspend operator fun invoke() {
        viewModel.playbackLoadingData.value = true
        viewModel.loadingMoreData.value = false
        viewModel.filterPage = 1

        viewModel.searchText = actorName
        viewModel.searchTotal = 0

        AppLogger.AppLogInstance.info("VodViewModel: Calling billing API for actor '$actorName' with MAC '${macAddress.take(8)}...'")
        // A single request of page 1 with size 500 is the whole result, which is why
        // hasMoreSearchResults is set to false below.
        val result = viewModel.vodRepository.filterVodByActor(1, 500, actorName, macAddress, sessionToken)
        if (result is Result.Success) {
            // The version is checked after the suspend call, because filterVersion may have
            // changed while the request was in flight.
            if (requestVersion != viewModel.filterVersion) {
                AppLogger.AppLogInstance.info("VodViewModel: Stale actor filter response (v$requestVersion != v${viewModel.filterVersion}), discarding")
                return
            }
            val items = result.data.items
            val totalItems = result.data.totalItems
            viewModel.actorFilterData.value = ActorFilter(actorName, true)
            viewModel.searchResultsData.value = items
            viewModel.totalPagesData.value = totalItems
            viewModel.searchTotal = totalItems
            viewModel.enrichPosters(items)
            viewModel.hasMoreSearchResults = false
            viewModel.playbackErrorData.value = null
            AppLogger.AppLogInstance.info("VodViewModel: Actor filter returned ${items.size} items, total=$totalItems (single-page)")
        } else if (result is Result.Failure) {
            if (requestVersion != viewModel.filterVersion) return
            viewModel.playbackErrorData.value = "Failed to filter by actor: ${result.exception.message}"
            AppLogger.AppLogInstance.error(result.exception, "VodViewModel: Error filtering by actor")
        }
        // Only the request whose version is still current clears the loading flag, so a stale one
        // never hides the spinner of a newer request.
        if (requestVersion == viewModel.filterVersion) viewModel.playbackLoadingData.value = false
    }
}

/*
 * Filters the VOD catalogue by one director in a single repository request and publishes the
 * items, the total and the active filter on the view model's LiveData. The version passed in is
 * compared with filterVersion, so a response to a request that has been replaced changes nothing.
 * ApplyDirectorFilterJob only binds the arguments and forwards launch to the private extension.
 */
package app.vod

import app.session.Result
import logging.AppLogger
import com.elrenix.mobile.data.models.DirectorFilter

/**
 * The loading flag is cleared only while version still equals filterVersion. If job 3 is replaced
 * by job 4, job 3 returns without touching the flag and leaves it to job 4.
 */
private suspend fun VodViewModel.applyDirectorFilterJob(director: String, mac: String, token: String, version: Int) {
    playbackLoadingData.value = true
    loadingMoreData.value = false
    filterPage = 1
    searchText = director

    // Reset pagination
    searchTotal = 0

    // Only the first eight characters of the MAC go into the log.
    AppLogger.log("VodViewModel: Calling billing API for director '$director' with MAC '${mac.take(8)}...'")

    // Call billing API to filter by director
    // Use large limit (500) to fetch ALL movies for the director in one request
    when (val result = vodRepository.filterVodByDirector(
        page = 1,
        limit = 500,  // Large limit to get all movies
        director = director,
        mac = mac,
        token = token,
    )) {
        is Result.Success -> {
            // Check for stale response
            if (version != filterVersion) {
                AppLogger.log("VodViewModel: Stale director filter response (v$version != v$filterVersion), discarding")
                return
            }

            val items = result.data.items
            val totalItems = result.data.totalItems

            // Update filter state
            directorFilterData.value = DirectorFilter(director, true)
            searchResultsData.value = items
            totalPagesData.value = totalItems

            searchTotal = totalItems
            enrichPosters(items)
            // One request of up to 500 items is taken as the whole result, so no further page is
            // offered.
            hasMoreSearchResults = false
            playbackErrorData.value = null
            AppLogger.log("VodViewModel: Director filter returned ${items.size} items, total=$totalItems (single-page)")
        }
        is Result.Failure -> {
            if (version != filterVersion) return
            playbackErrorData.value = "Failed to filter by director: ${result.exception.message}"
            AppLogger.error(result.exception, "VodViewModel: Error filtering by director")
        }
    }

    if (version == filterVersion) {
        playbackLoadingData.value = false
    }
}

/** [applyDirectorFilterJob] as the view model runs it. */
internal class ApplyDirectorFilterJob(
    private val viewModel: VodViewModel,
    private val director: String,
    private val mac: String,
    private val token: String,
    private val version: Int,
) {
    suspend fun launch() = viewModel.applyDirectorFilterJob(director, mac, token, version)
}

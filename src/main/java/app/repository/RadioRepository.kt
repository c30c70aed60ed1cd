package app.repository

import app.api.ApiClient
import logging.AppLogger
import app.session.Result
import app.session.SessionManager
import com.elrenix.mobile.data.models.RadioStation
import com.elrenix.mobile.api.getRadioStations

/**
 * Repository for Radio stations.
 *
 * Stations are kept in an in-memory cache only.
 */
class RadioRepository(
    private val tokenProvider: SessionManager
) {
    // Memory cache for all stations
    @JvmField
    @Volatile
    var cachedData: List<RadioStation>? = null

    /** When [cachedData] was last stored (epoch ms); 0 when nothing is cached. */
    @JvmField
    @Volatile
    var cacheTimestamp: Long = 0L

    /**
     * Holds the total last reported by the server, even when that fetch is then discarded in
     * favour of the cached list.
     */
    @Volatile
    var totalItems: Int = 0
        private set

    /**
     * Get all radio stations.
     * Fetches all pages from the API and sorts them by station number.
     *
     * @param forceRefresh If false and stations are cached, the cached list is returned
     */
    suspend fun getAllStations(forceRefresh: Boolean = true): Result<List<RadioStation>> {
        // If cache exists and not forcing refresh, return it
        if (!forceRefresh) {
            // This is only reached when the caller passes false, because the default always
            // refetches.
            cachedData?.let { stations ->
                AppLogger.i("RadioRepository: Returning ${stations.size} cached stations")
                return Result.Success(stations)
            }
        }

        return try {
            val token = tokenProvider.getToken()
            if (token.isNullOrEmpty()) {
                AppLogger.e("RadioRepository: No auth token available")
                return Result.Failure(Exception("Not authenticated"))
            }

            val allStations = ArrayList<RadioStation>()
            var currentPage = 1
            var hasMorePages = true
            var pageError = false

            while (hasMorePages) {
                AppLogger.i("RadioRepository: Loading page $currentPage")

                val response = ApiClient.getApiService().getRadioStations(
                    type = "radio",
                    action = "get_ordered_list",
                    genreId = 0,
                    page = currentPage,
                    jsHttpRequest = "1-xml",
                    authorization = "Bearer $token"
                )

                if (response.isSuccessful) {
                    val body = response.body()
                    val ordered = body?.data
                    if (ordered != null) {
                        val pageStations = ordered.stations
                        // The server's total is re-read on every page, and paging stops once the
                        // collected count reaches it. With 45 in total and 20 per page, pages 1 to
                        // 3 bring the count to 20, 40 and 45.
                        totalItems = ordered.getTotalItemsInt()
                        allStations.addAll(pageStations)

                        val loadedCount = allStations.size
                        AppLogger.i("RadioRepository: Loaded ${pageStations.size} stations, total so far: $loadedCount/$totalItems")

                        // Check if we have more pages
                        hasMorePages = pageStations.isNotEmpty() && loadedCount < totalItems
                        currentPage++
                    } else {
                        // A successful reply with no data ends paging without counting as a page
                        // error.
                        hasMorePages = false
                    }
                } else {
                    AppLogger.e("RadioRepository: API error ${response.code()}")
                    pageError = true
                    hasMorePages = false
                }
            }

            // Sort by station number for stable ordering
            val sortedStations: List<RadioStation> = allStations.sortedWith(
                Comparator { lhs, rhs ->
                    compareValues(
                        lhs.number?.toIntOrNull() ?: Int.MAX_VALUE,
                        rhs.number?.toIntOrNull() ?: Int.MAX_VALUE
                    )
                }
            )

            // Reject empty or truncated results — keep last good data
            val existing = cachedData
            // A fetch never replaces a cached list with an empty one. After a failed page, a
            // shorter partial list is dropped in favour of the old one. With no cache yet, even an
            // empty or partial result is stored.
            if (existing != null && (sortedStations.isEmpty() || (pageError && sortedStations.size < existing.size))) {
                AppLogger.w("RadioRepository: keeping last-good (${existing.size}); got ${sortedStations.size}, loadFailed=$pageError")
                return Result.Success(existing)
            }

            cachedData = sortedStations
            cacheTimestamp = System.currentTimeMillis()
            AppLogger.i("RadioRepository: Loaded total ${sortedStations.size} radio stations")

            Result.Success(sortedStations)

        } catch (e: Exception) {
            AppLogger.e(e, "RadioRepository: Failed to load stations")
            Result.Failure(e)
        }
    }

}

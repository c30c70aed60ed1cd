package app.repository

import app.api.ApiClient
import logging.AppLogger
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.VodFileOption
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class VodRepository {

    private val subtitleLanguage: (SubtitleFile) -> Any? = { it.language }

    // Fetches pages 2..totalPages in parallel and appends their items to allOptions
    private suspend fun fetchAllPages(
        totalPages: Int,
        vodId: String,
        type: Int,
        season: Int,
        cookie: String,
        allOptions: MutableList<VodFileOption>
    ) {
        coroutineScope {
            // When totalPages is below 2 the range is empty and nothing is fetched.
            val remainingPageResults = (2..totalPages).map { pageNum ->
                async {
                    try {
                        val response = ApiClient.instance.getApiService().getVodFileOptions(
                            id = vodId,
                            type = type,
                            season = season,
                            page = pageNum,
                            cookie = "Bearer $cookie"
                        )
                        if (response.isSuccessful) {
                            val data = response.body()?.js?.data ?: emptyList()
                            AppLogger.instance.logDebug("VodRepository: Page $pageNum returned ${data.size} items")
                            data
                        } else {
                            AppLogger.instance.logWarning("VodRepository: Failed to fetch page $pageNum: ${response.code()}")
                            emptyList()
                        }
                    } catch (e: Exception) {
                        AppLogger.instance.logError(e, "VodRepository: Error fetching page $pageNum")
                        emptyList()
                    }
                }
            }

            // awaitAll keeps the order of the deferred list, so items are appended in page order
            // (2, 3, ...) whichever request finishes first.
            for (pageData in remainingPageResults.awaitAll()) {
                allOptions.addAll(pageData)
            }
        }
    }
}

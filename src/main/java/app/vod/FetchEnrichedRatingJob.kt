/*
 * Fetches the enriched rating for one item. Unless the rating is null or marked notFound, it is
 * cached by item id and a copy of the whole cache is posted. Any exception is only logged as a
 * warning.
 */
package app.vod

import app.repository.RatingRepository
import logging.AppLogger
import com.elrenix.mobile.data.models.VodItem

private suspend fun VodViewModel.fetchEnrichedRatingJob(item: VodItem) {
    try {
        val enriched = RatingRepository.getEnrichedRating(item.id)
        if (enriched != null && !enriched.notFound) {
            ratingsCache[item.id] = enriched
            ratingsData.postValue(HashMap(ratingsCache))
        }
    } catch (e: Exception) {
        AppLogger.warn(e, "VodViewModel: Enriched rating fetch failed for ${item.id}")
    }
}

/** [fetchEnrichedRatingJob] as the detail screens run it. */
class FetchEnrichedRatingJob(private val item: VodItem, private val viewModel: VodViewModel) {
    suspend fun launch() = viewModel.fetchEnrichedRatingJob(item)
}

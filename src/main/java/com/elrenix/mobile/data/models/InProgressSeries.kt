/*
 * Holds one series summarised from its watched episodes: how many were watched, plus the details
 * of the most recently watched one. The companion factory builds it from one series'
 * WatchedEpisode rows. It takes most fields from the newest row and fills a missing poster or
 * screenshot from the first row that has one.
 */
package com.elrenix.mobile.data.models

/**
 * Pojedyncza seria "in progress" - agregat obejrzanych odcinków.
 */
data class InProgressSeries(
    val seriesId: String,
    val seriesName: String,
    val watchedEpisodeCount: Int,
    val lastWatchedAt: Long,
    val lastWatchedEpisodeName: String,
    val lastWatchedSeasonNumber: Int,
    val lastWatchedEpisodeNumber: Int,
    val categoryName: String = "",
    val seriesPoster: String? = null,
    val seriesScreenshotUri: String? = null
) {
    /**
     * Factory pomocniczy: z listy WatchedEpisode (z jednej serii) zrób agregat.
     * Wybiera ostatni wiersz po watchedAt.
     */
    companion object {
        /**
         * Callers should pass rows of a single series, since seriesId comes from the newest row
         * and every row counts toward watchedEpisodeCount.
         */
        fun fromWatchedEpisodes(episodes: List<WatchedEpisode>): InProgressSeries? {
            // An empty list yields null instead of a zero-count summary.
            if (episodes.isEmpty()) return null
            // If several rows share the highest watchedAt, the first of them in list order wins.
            val last = episodes.maxByOrNull { it.watchedAt } ?: return null
            // Example: rows with watchedAt 10, 30 and 20 give a count of 3 and the row at 30 as
            // last; if its poster is null, the first row with a non-blank poster supplies it, but
            // a blank non-null poster is kept.
            return InProgressSeries(
                seriesId = last.seriesId,
                seriesName = last.seriesName,
                watchedEpisodeCount = episodes.size,
                lastWatchedAt = last.watchedAt,
                lastWatchedEpisodeName = last.episodeName,
                lastWatchedSeasonNumber = last.seasonNumber,
                lastWatchedEpisodeNumber = last.episodeNumber,
                categoryName = last.categoryName ?: "",
                seriesPoster = last.seriesPoster ?: episodes.firstOrNull { !it.seriesPoster.isNullOrBlank() }?.seriesPoster,
                seriesScreenshotUri = last.seriesScreenshotUri ?: episodes.firstOrNull { !it.seriesScreenshotUri.isNullOrBlank() }?.seriesScreenshotUri
            )
        }
    }
}

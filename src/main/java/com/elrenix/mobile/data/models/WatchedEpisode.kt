/*
 * Records one watched episode of a series, with display details and the time it was watched.
 * fromPlayback builds a record from playback values, replacing an out-of-range season number with
 * 0 and logging it, while the plain constructor applies no such check.
 */
package com.elrenix.mobile.data.models

import android.util.Log

data class WatchedEpisode(
    val seriesId: String,
    val seriesName: String,
    val seasonId: String,
    val seasonNumber: Int,
    val episodeId: String,
    val episodeNumber: Int,
    val episodeName: String,
    val watchedAt: Long = System.currentTimeMillis(),
    val autoMarked: Boolean = true,
    val categoryName: String? = null,
    val seriesPoster: String? = null,
    val seriesScreenshotUri: String? = null
) {
    /**
     * Joins the series and episode ids with an underscore, so series "12" with episode "7" gives
     * "12_7", and the same episode id under two series gives two keys.
     */
    fun uniqueKey(): String = "${seriesId}_${episodeId}"

    companion object {
        /**
         * Largest plausible `season_number`; anything outside 0..999 is
         * clamped to 0 and logged.
         */
        private const val MAX_PLAUSIBLE_SEASON_NUMBER = 999

        fun fromPlayback(
            seriesId: String,
            seriesName: String,
            seasonId: String,
            seasonNumberInput: Int,
            episodeId: String,
            episodeNumber: Int,
            episodeName: String,
            autoMarked: Boolean = true,
            categoryName: String = "",
            seriesPoster: String? = null,
            seriesScreenshotUri: String? = null
        ): WatchedEpisode {
            // Worked case: an input of 1000 or -1 is logged and becomes 0, while 0 and 999 pass
            // through unchanged.
            val seasonNumber = if (seasonNumberInput < 0 || seasonNumberInput > MAX_PLAUSIBLE_SEASON_NUMBER) {
                Log.w(
                    "ShowBoxBilling",
                    "season_number_clamped " +
                        "raw=$seasonNumberInput " +
                        "seriesId=$seriesId " +
                        "seasonId=$seasonId " +
                        "episodeId=$episodeId " +
                        "— clamped to 0 (suspected regex-on-name or id-as-number leak)"
                )
                0
            } else seasonNumberInput

            // categoryName is a non-null String here, defaulting to empty, so records built this
            // way carry "" rather than null unless a caller passes something else.
            return WatchedEpisode(
                seriesId = seriesId,
                seriesName = seriesName,
                seasonId = seasonId,
                seasonNumber = seasonNumber,
                episodeId = episodeId,
                episodeNumber = episodeNumber,
                episodeName = episodeName,
                autoMarked = autoMarked,
                categoryName = categoryName,
                seriesPoster = seriesPoster,
                seriesScreenshotUri = seriesScreenshotUri
            )
        }
    }
}

/*
 * Mirrors a WatchedEpisode record in the JSON shape exchanged with the server, with Gson keys set
 * by @SerializedName. The companion factory builds it from a local episode, and toWatchedEpisode
 * rebuilds the local type. Every field keeps the same name and value in both directions, so the
 * pair acts as a pure copy.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Both a season or episode id and its number are stored, so an entry is still readable when only
 * one of them is used.
 */
data class ServerWatchedEpisode(
    @SerializedName("seriesId")
    val seriesId: String,
    @SerializedName("seriesName")
    val seriesName: String,
    @SerializedName("seasonId")
    val seasonId: String,
    @SerializedName("seasonNumber")
    val seasonNumber: Int,
    @SerializedName("episodeId")
    val episodeId: String,
    @SerializedName("episodeNumber")
    val episodeNumber: Int,
    @SerializedName("episodeName")
    val episodeName: String,
    @SerializedName("watchedAt")
    val watchedAt: Long,
    @SerializedName("autoMarked")
    val autoMarked: Boolean,
    @SerializedName("categoryName")
    val categoryName: String?
) {
    companion object {
        /**
         * Copies each field unchanged; unlike the favorite mapping, categoryName is not rewritten,
         * so a null category stays null and an empty string stays empty.
         */
        fun fromWatchedEpisode(episode: WatchedEpisode): ServerWatchedEpisode {
            return ServerWatchedEpisode(
                seriesId = episode.seriesId,
                seriesName = episode.seriesName,
                seasonId = episode.seasonId,
                seasonNumber = episode.seasonNumber,
                episodeId = episode.episodeId,
                episodeNumber = episode.episodeNumber,
                episodeName = episode.episodeName,
                watchedAt = episode.watchedAt,
                autoMarked = episode.autoMarked,
                categoryName = episode.categoryName
            )
        }
    }

    /**
     * Mirror of fromWatchedEpisode; converting an episode out and back yields an equal
     * WatchedEpisode, since no field is renamed, defaulted or filtered.
     */
    fun toWatchedEpisode(): WatchedEpisode {
        return WatchedEpisode(
            seriesId = seriesId,
            seriesName = seriesName,
            seasonId = seasonId,
            seasonNumber = seasonNumber,
            episodeId = episodeId,
            episodeNumber = episodeNumber,
            episodeName = episodeName,
            watchedAt = watchedAt,
            autoMarked = autoMarked,
            categoryName = categoryName
        )
    }
}

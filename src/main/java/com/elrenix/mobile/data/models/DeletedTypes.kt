package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Counts of each data type deleted during sync.
 */
data class DeletedTypes(
    @SerializedName("settings") val settings: Int?,
    @SerializedName("playbackPosition") val playbackPosition: Int?,
    @SerializedName("vodFavorite") val vodFavorite: Int?,
    @SerializedName("channelFavorite") val channelFavorite: Int?,
    @SerializedName("watchedEpisode") val watchedEpisode: Int?,
    @SerializedName("watchedSeason") val watchedSeason: Int?
)

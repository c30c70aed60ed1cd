package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

// ============================================================================
// USER DATA FETCH
// ============================================================================

/**
 * Server user data payload.
 */
data class UserDataPayload(
    @SerializedName("settings")
    val settings: ServerSettings?,
    @SerializedName("playbackPositions")
    val playbackPositions: List<ServerPlaybackPosition>?,
    @SerializedName("vodFavorites")
    val vodFavorites: List<ServerVodFavorite>?,
    @SerializedName("channelFavorites")
    val channelFavorites: List<String>?,
    @SerializedName("watchedEpisodes")
    val watchedEpisodes: List<ServerWatchedEpisode>?,
    @SerializedName("watchedSeasons")
    val watchedSeasons: List<String>?
)

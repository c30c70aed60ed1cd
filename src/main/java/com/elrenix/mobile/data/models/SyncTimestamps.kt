package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Represents sync timestamps for all data types
 */
data class SyncTimestamps(
    @SerializedName("settings")
    val settings: Long?,
    
    @SerializedName("playbackPositions")
    val playbackPositions: Long?,
    
    @SerializedName("vodFavorites")
    val vodFavorites: Long?,
    
    @SerializedName("channelFavorites")
    val channelFavorites: Long?,
    
    @SerializedName("watchedEpisodes")
    val watchedEpisodes: Long?,
    
    @SerializedName("watchedSeasons")
    val watchedSeasons: Long? = null
)

package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Represents a single change operation to sync
 */
data class SyncChange(
    @SerializedName("type")
    val type: String, // settings, playbackPosition, vodFavorite, channelFavorite, watchedEpisode, watchedSeason
    
    @SerializedName("action")
    val action: String, // set, add, remove
    
    @SerializedName("data")
    val data: Map<String, Any?>, // Type-specific data
    
    @SerializedName("timestamp")
    val timestamp: Long = System.currentTimeMillis() // Client timestamp in milliseconds
) {
    /**
     * The values that type and action may take. Both fields are plain strings, so Gson accepts any
     * value and checks against these constants fall through on unknown ones.
     */
    companion object {
        // Change types
        const val TYPE_SETTINGS = "settings"
        const val TYPE_PLAYBACK_POSITION = "playbackPosition"
        const val TYPE_VOD_FAVORITE = "vodFavorite"
        const val TYPE_CHANNEL_FAVORITE = "channelFavorite"
        const val TYPE_WATCHED_EPISODE = "watchedEpisode"
        const val TYPE_WATCHED_SEASON = "watchedSeason"
        
        // Actions
        const val ACTION_SET = "set"
        const val ACTION_ADD = "add"
        const val ACTION_REMOVE = "remove"
    }
}

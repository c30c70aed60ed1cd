package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * A track of an audio-club album from get_track_list. [streamUrl] is played directly.
 */
data class AudioTrack(
    @SerializedName("id") val id: String = "",
    @SerializedName("album_id") val albumId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("number") val number: String = "",
    @SerializedName("duration") val duration: String = "",
    @SerializedName("performer_name") val performerName: String = "",
    @SerializedName(value = "url", alternate = ["cmd"]) val streamUrl: String = "",
    @SerializedName("cover") val cover: String = ""
) {
    /** The track number; 0 when number is not numeric. */
    val trackNumber: Int get() = number.trim().toIntOrNull() ?: 0

    /** Cover URL built like an album's, or null when the track has none. */
    val fullCoverUrl: String? get() = AudioAlbum.buildCoverUrl(cover)

    /**
     * The duration in seconds. Plain seconds ("245") and clock forms ("4:05", "1:02:03") are
     * read; anything else gives 0.
     */
    fun getDurationSeconds(): Int {
        val parts = duration.trim().split(":")
        var total = 0
        for (part in parts) {
            val value = part.trim().toIntOrNull() ?: return 0
            total = total * 60 + value
        }
        return total
    }
}

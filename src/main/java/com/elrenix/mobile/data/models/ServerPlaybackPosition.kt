package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Server-side playback position.
 */
data class ServerPlaybackPosition(
    @SerializedName("videoUrlHash") val videoUrlHash: String,
    @SerializedName("videoUrl") val videoUrl: String,
    @SerializedName("title") val title: String?,
    @SerializedName("positionMs") val positionMs: Long,
    @SerializedName("durationMs") val durationMs: Long?,
    @SerializedName("savedAt") val savedAt: Long,
    @SerializedName("subtitleTrackId") val subtitleTrackId: Int?,
    @SerializedName("audioTrackId") val audioTrackId: Int?
)

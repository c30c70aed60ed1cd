/*
 * Gson model for one playable file option of a video-on-demand item, carrying storage, quality and
 * season or episode markers.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses, and
 * keys missing from the JSON keep these defaults instead of null; isHd stays a string flag while
 * isSeason and isEpisode are booleans.
 */
data class VodFileOption(
    @SerializedName("id") val id: String = "",
    @SerializedName("video_id") val videoId: String = "",
    @SerializedName("season_id") val seasonId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("file_type") val fileType: String = "video",
    @SerializedName("protocol") val protocol: String = "",
    @SerializedName("quality") val quality: String = "",
    @SerializedName("cmd") val cmd: String = "",
    @SerializedName("storage_name") val storageName: String = "",
    @SerializedName("storage_id") val storageId: String = "",
    @SerializedName("bitrate") val bitrate: String = "",
    @SerializedName("is_hd") val isHd: String = "0",
    @SerializedName("is_season") val isSeason: Boolean = false,
    @SerializedName("is_episode") val isEpisode: Boolean = false,
    @SerializedName("season_number") val seasonNumber: String = "",
    @SerializedName("series_number") val seriesNumber: String = "",
    @SerializedName("season_series") val seasonSeries: String = ""
)

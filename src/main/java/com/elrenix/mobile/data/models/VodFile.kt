package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * One playable file of a movie: an entry of get_vod_info's files, or a video option of
 * get_ordered_list mapped by VodRepository. [streamCmd] is what create_link or the player takes.
 */
data class VodFile(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("video_id") val videoId: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("protocol") val protocol: String = "",
    @SerializedName("quality") val quality: String = "",
    @SerializedName("stream_info") val streamInfo: String = "",
    @SerializedName("status") val status: Int = 1,
    @SerializedName("cmd") val streamCmd: String = ""
)

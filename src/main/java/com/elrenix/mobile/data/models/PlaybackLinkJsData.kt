/*
 * Gson model of the js object in a playback link reply, with each field bound to the JSON key
 * named in its annotation.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class PlaybackLinkJsData(
    @SerializedName("cmd") val cmd: String = "",
    @SerializedName("id") val id: String? = null,
    @SerializedName("streamer_id") val streamerId: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("load") val load: String? = null,
    @SerializedName("subtitles") val subtitles: List<ApiSubtitleFile>? = null
)

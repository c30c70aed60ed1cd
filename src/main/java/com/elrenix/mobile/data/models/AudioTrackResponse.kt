/*
 * Maps a JSON reply whose "js" object is parsed by AudioTrackJsDataDeserializer, alongside a
 * "text" string.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AudioTrackResponse(
    @SerializedName("js") @JsonAdapter(AudioTrackJsDataDeserializer::class) val js: AudioTrackJsData?,
    @SerializedName("text") val text: String = ""
)

package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Category response; `js` is read with a custom deserializer.
 */
data class AudioCategoryResponse(
    @SerializedName("js")
    @JsonAdapter(AudioCategoryJsDataDeserializer::class)
    val js: AudioCategoryJsData?,

    @SerializedName("text")
    val text: String = "",
)

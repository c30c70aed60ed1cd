package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Album list response; `js` is read with a custom deserializer.
 */
data class BeldaTixResponse(
    @SerializedName("js")
    @JsonAdapter(BeldaTixJsDataDeserializer::class)
    val js: BeldaTixJsData?,

    @SerializedName("text")
    val text: String = "",
)

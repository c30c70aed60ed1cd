/*
 * Gson model of a response envelope: the "js" genre list is parsed by VodGenresListDeserializer,
 * while "text" maps by name.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class VodGenresResponse(
    @SerializedName("js") @JsonAdapter(VodGenresListDeserializer::class)
    val js: List<VodGenre>?,
    @SerializedName("text") val text: String = ""
)

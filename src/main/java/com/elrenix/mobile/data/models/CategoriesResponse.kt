/*
 * Reads a reply whose "js" list of VodCategory is built by VodCategoriesListDeserializer, plus a
 * "text" string.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class CategoriesResponse(
    @SerializedName("js")
    @JsonAdapter(VodCategoriesListDeserializer::class)
    val js: List<VodCategory>?,
    @SerializedName("text")
    val text: String = ""
)

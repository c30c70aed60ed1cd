package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * A VOD category from vod/get_categories. Every field has a default, so a key missing from the
 * JSON becomes an empty string.
 */
data class VodCategory(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("alias") val alias: String = ""
)

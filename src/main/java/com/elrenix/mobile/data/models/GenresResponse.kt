/*
 * Gson reads the genre list under key js, and that list may be null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class GenresResponse(
    @SerializedName("js") val js: List<ChannelGenre>?,
    @SerializedName("text") val text: String = ""
)

/*
 * Holds one channel genre read from the JSON keys id, title and alias.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ChannelGenre(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("alias") val alias: String = ""
)

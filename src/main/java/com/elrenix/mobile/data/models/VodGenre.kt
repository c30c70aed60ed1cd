/*
 * Gson model of a video-on-demand genre; keys absent from the JSON keep empty-string defaults.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class VodGenre(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("alias") val alias: String = ""
)

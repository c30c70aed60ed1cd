/*
 * Gson maps one episode's JSON, taking the stream command from key cmd; absent keys keep the
 * listed defaults.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class Episode(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("episode_number") val episodeNumber: Int = 1,
    @SerializedName("cmd") val streamCmd: String = "",
    @SerializedName("added") val addedDate: String = ""
)

/*
 * Playback link reply: a nullable js payload plus text, empty by default.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class PlaybackLinkResponse(
    @SerializedName("js") val js: PlaybackLinkJsData?,
    @SerializedName("text") val text: String = ""
)

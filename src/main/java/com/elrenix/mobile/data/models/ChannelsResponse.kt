/*
 * Top-level channel reply: a nullable js payload of channels and a text string.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ChannelsResponse(
    @SerializedName("js") val js: ChannelsJsData?,
    @SerializedName("text") val text: String = ""
)

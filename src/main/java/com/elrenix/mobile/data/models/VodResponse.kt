/*
 * Envelope for VOD list responses; its "js" object is parsed into VodJsData by
 * VodJsDataDeserializer.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class VodResponse(
    @SerializedName("js") @JsonAdapter(VodJsDataDeserializer::class)
    val js: VodJsData?,
    @SerializedName("text") val text: String = ""
)

/*
 * Response envelope whose "js" object is turned into a nullable VodInfoPayload by
 * VodInfoPayloadDeserializer.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class VodInfoResponse(
    @SerializedName("js") @JsonAdapter(VodInfoPayloadDeserializer::class)
    val js: VodInfoPayload?,
    @SerializedName("text") val text: String = ""
)

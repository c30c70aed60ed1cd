/*
 * Gson envelope whose js payload is read by VodFileOptionsJsDeserializer instead of default
 * reflection.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * js is nullable, so callers must handle a missing payload.
 */
data class VodFileOptionsResponse(
    @JsonAdapter(VodFileOptionsJsDeserializer::class)
    @SerializedName("js") val js: VodFileOptionsData?,
    @SerializedName("text") val text: String = ""
)

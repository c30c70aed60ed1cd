/*
 * Details for one VOD entry: "info" and "series" map by field name, while "files" is parsed by
 * VodFilesDeserializer.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class VodInfoPayload(
    @SerializedName("info") val info: VodItem? = null,
    @SerializedName("files") @JsonAdapter(VodFilesDeserializer::class)
    val files: List<VodFile> = emptyList(),
    @SerializedName("series") val series: List<Season>? = null
)

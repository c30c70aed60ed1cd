/*
 * Pairs a processed-item count with the per-item push results, whose list may be null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class PushResultData(
    @SerializedName("processedCount") val processedCount: Int,
    @SerializedName("results") val results: List<PushResult>?
)

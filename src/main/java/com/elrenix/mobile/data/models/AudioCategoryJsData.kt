/*
 * Holds category entries as raw JSON elements with a textual total count.
 */
package com.elrenix.mobile.data.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class AudioCategoryJsData(
    @SerializedName("data")
    val data: List<JsonElement> = emptyList(),

    @SerializedName("total_items")
    val totalItems: String = "0",
) {
    /**
     * Unparsable text like "12a" yields 0.
     */
    val totalItemsInt: Int get() = totalItems.toIntOrNull() ?: 0
}

/*
 * Gson model for one page of file options with its paging counters.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * The defaults let a missing page parse as an empty list with zero counts.
 */
data class VodFileOptionsData(
    @SerializedName("data") val data: List<VodFileOption> = emptyList(),
    @SerializedName("total_items") val totalItems: Int = 0,
    @SerializedName("max_page_items") val maxPageItems: Int = 0,
    @SerializedName("selected_item") val selectedItem: Int = 0
)

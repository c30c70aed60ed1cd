/*
 * Holds one page of a radio station list read by Gson, with its paging fields and the stations on
 * that page.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class RadioListData(
    @SerializedName("total_items")
    val totalItems: String = "0",
    @SerializedName("max_page_items")
    val maxPageItems: Int = 14,
    @SerializedName("selected_item")
    val selectedItem: Int = 0,
    @SerializedName("cur_page")
    val currentPage: Int = 0,
    @SerializedName("data")
    val stations: List<RadioStation> = emptyList()
) {
    /**
     * The total arrives as a string; a non-numeric value such as "abc" yields 0 instead of
     * throwing.
     */
    fun getTotalItemsInt(): Int = totalItems.toIntOrNull() ?: 0
}

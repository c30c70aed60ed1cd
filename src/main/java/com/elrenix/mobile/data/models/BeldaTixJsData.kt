/*
 * Holds one page of albums with paging fields; the total arrives as text, and totalItemsInt turns
 * it into a number.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class BeldaTixJsData(
    @SerializedName("data")
    val data: List<AudioAlbum> = emptyList(),

    @SerializedName("total_items")
    val totalItems: String = "0",

    @SerializedName("max_page_items")
    val maxPageItems: Int = 14,

    @SerializedName("selected_item")
    val selectedItem: Int = 0,

    @SerializedName("cur_page")
    val curPage: Int = 0,
) {
    /**
     * Non-numeric totals give 0.
     */
    val totalItemsInt: Int get() = totalItems.toIntOrNull() ?: 0
}

/*
 * Holds the listing's paging block, where the total count arrives as text and is read as a number
 * through a derived property.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Bloque `js` de la respuesta de listado.
 */
data class KaraokeJsData(
    @SerializedName("total_items")
    val totalItems: String = "0",
    @SerializedName("max_page_items")
    val maxPageItems: Int = 14,
    @SerializedName("selected_item")
    val selectedItem: Int = 0,
    @SerializedName("cur_page")
    val curPage: Int = 0,
    @SerializedName("data")
    val data: List<KaraokeSong> = emptyList()
) {
    /**
     * Non-numeric or out-of-range text gives 0, so "120" yields 120 and "abc" yields 0.
     */
    val totalItemsInt: Int get() = totalItems.toIntOrNull() ?: 0
}

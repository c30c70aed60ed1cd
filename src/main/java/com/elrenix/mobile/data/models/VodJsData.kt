/*
 * One page of VOD listing data: its items plus the server's total count, page size and selected
 * item.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class VodJsData(
    @SerializedName("data") val data: List<VodItem> = emptyList(),
    @SerializedName("total_items") val totalItems: Int = 0,
    @SerializedName("max_page_items") val maxPageItems: Int = 0,
    @SerializedName("selected_item") val selectedItem: Int = 0
)

package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * The js object of get_track_list: one page of tracks and the total.
 */
data class AudioTrackJsData(
    @SerializedName("data") val data: List<AudioTrack> = emptyList(),
    @SerializedName("total_items") val totalItems: String = "0",
    @SerializedName("max_page_items") val maxPageItems: Int = 14,
    @SerializedName("cur_page") val curPage: Int = 0
) {
    /** A non-numeric or empty total counts as 0. */
    fun getTotalItemsInt(): Int = totalItems.toIntOrNull() ?: 0
}

package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Elemento del índice alfabético; el id "*" representa todas.
 */
data class KaraokeAbcItem(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String = ""
) {
    /** "*" = mostrar todos las canciones. */
    val isAll: Boolean get() = id == "*"
}

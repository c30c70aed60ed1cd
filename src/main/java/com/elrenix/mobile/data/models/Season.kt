/*
 * Gson model of one season and its episodes, read from JSON keys.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON key series_name fills name, and seasonNumber defaults to 1 when absent.
 */
data class Season(
    @SerializedName("id") val id: String = "",
    @SerializedName("series_name") val name: String = "",
    @SerializedName("season_number") val seasonNumber: Int = 1,
    @SerializedName("episodes") val episodes: List<Episode> = emptyList()
)

package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Respuesta cruda del listado.
 *
 * Estructura:
 * {
 *   "js": {
 *     "total_items": "...",
 *     "max_page_items": 14,
 *     "selected_item": 0,
 *     "cur_page": 0,
 *     "data": [ {...}, ... ]
 *   },
 *   "text": ""
 * }
 */
data class KaraokeResponse(
    @SerializedName("js")
    val js: KaraokeJsData?,
    @SerializedName("text")
    val text: String = ""
)

package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Respuesta cruda del índice alfabético.
 *
 * Estructura:
 * {
 *   "js": [ {"id":..., "title":...}, ... ],
 *   "text": ""
 * }
 */
data class KaraokeAbcResponse(
    @SerializedName("js")
    val js: List<KaraokeAbcItem>?,
    @SerializedName("text")
    val text: String = ""
)

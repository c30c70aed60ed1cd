/*
 * Gson maps the reply's "results" array here; if absent, it stays null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class GeocodingResponse(
    @SerializedName("results") val results: List<GeocodingResult>?
)

/*
 * Holds one geocoding match read by Gson; name and coordinates are declared non-null, while
 * country and timezone may be missing.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class GeocodingResult(
    @SerializedName("name") val name: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("country") val country: String?,
    @SerializedName("timezone") val timezone: String?
)

/*
 * Gson model of an IP geolocation reply: city, coordinates and a nested timezone.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Latitude and longitude are non-null Doubles, unlike city and timezone.
 */
data class IpLocationResponse(
    @SerializedName("city") val city: String?,
    @SerializedName("latitude") val lat: Double,
    @SerializedName("longitude") val lon: Double,
    @SerializedName("timezone") val timezone: IpTimezone?
)

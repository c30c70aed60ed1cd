/*
 * Holds a city name together with its latitude and longitude as doubles.
 */
package com.elrenix.mobile.data.models

data class LocationData(
    val cityName: String,
    val latitude: Double,
    val longitude: Double
)

/*
 * Holds one place's current weather snapshot with its coordinates and update time; humidity, wind,
 * pressure and apparent temperature are optional and default to null.
 */
package com.elrenix.mobile.data.models

data class WeatherData(
    val temperature: Double,
    val weatherCode: Int,
    val isDay: Boolean,
    val cityName: String,
    val latitude: Double,
    val longitude: Double,
    val lastUpdated: Long,
    val humidity: Int? = null,
    val windSpeedMs: Double? = null,
    val pressureMmHg: Double? = null,
    val apparentTemperature: Double? = null,
    val windDirection: Int? = null
)

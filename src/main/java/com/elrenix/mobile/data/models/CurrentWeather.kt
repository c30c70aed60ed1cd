/*
 * Gson maps current-weather JSON keys such as temperature_2m onto these fields; temperature,
 * weather code and the integer is_day are declared non-null, while humidity, wind, pressure and
 * apparent temperature may be null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class CurrentWeather(
    @SerializedName("temperature_2m") val temperature: Double,
    @SerializedName("weather_code") val weatherCode: Int,
    @SerializedName("is_day") val isDay: Int,
    @SerializedName("relative_humidity_2m") val humidity: Int? = null,
    @SerializedName("wind_speed_10m") val windSpeed: Double? = null,
    @SerializedName("pressure_msl") val pressureMsl: Double? = null,
    @SerializedName("apparent_temperature") val apparentTemperature: Double? = null,
    @SerializedName("wind_direction_10m") val windDirection: Int? = null
)

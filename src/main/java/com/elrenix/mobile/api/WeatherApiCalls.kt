package com.elrenix.mobile.api

import com.elrenix.mobile.data.models.WeatherResponse

/** The forecast call with the named arguments WeatherRepository passes. */
suspend fun WeatherApiService.getCurrentWeather(
    latitude: Double,
    longitude: Double,
    current: String?
): WeatherResponse = getCurrentWeather(latitude, longitude, current)

/*
 * Gson maps the JSON "current" object here; if it is absent the field is null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class WeatherResponse(
    @SerializedName("current")
    val current: CurrentWeather?
)

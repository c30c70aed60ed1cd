package com.elrenix.mobile.api

import com.elrenix.mobile.data.models.GeocodingResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The open-meteo geocoding search: a city name to its coordinates. The result is the body
 * alone, so an HTTP error comes out as an exception.
 */
interface GeocodingApiService {
    @GET("v1/search")
    suspend fun searchCity(
        @Query("name") name: String,
        @Query("count") count: Int = 1,
        @Query("language") language: String = "en"
    ): GeocodingResponse
}

/*
 * Declares one suspending Retrofit GET to v1/forecast that sends latitude, longitude and a current
 * field list as query values and yields a WeatherResponse.
 */
package com.elrenix.mobile.api;

import com.elrenix.mobile.data.models.WeatherResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

/**
 * Retrofit API interface for the weather forecast.
 */
public interface WeatherApiService {
    /**
     * Returns the body directly instead of a Response, so a non-success status surfaces as an
     * HttpException.
     */
    @GET("v1/forecast")
    Object getCurrentWeather(
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("current") String current,
            Continuation<? super WeatherResponse> continuation
    );
}

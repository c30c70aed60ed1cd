package com.elrenix.mobile.api

import com.elrenix.mobile.data.models.IpLocationResponse
import retrofit2.http.GET

/**
 * The IP-location lookup (ipwho.is style): the service's base path answers with the caller's
 * city, coordinates and time zone.
 */
interface IpLocationService {
    @GET(".")
    suspend fun getLocation(): IpLocationResponse
}

/*
 * Gson-mapped envelope of a ratings reply, with a success flag, optional data and error text.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * All fields have defaults, so missing keys read as false or null.
 */
data class RatingsResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val data: RatingsData? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("message") val message: String? = null,
)

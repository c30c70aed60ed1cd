/*
 * Gson-parsed reply holding a success flag, optional page data, error or message text, and
 * retry_after.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class DirectorFilterResponse(
    val success: Boolean,
    val data: DirectorFilterData? = null,
    val error: String? = null,
    val message: String? = null,
    @SerializedName("retry_after") val retryAfter: Long? = null
)

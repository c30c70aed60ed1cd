/*
 * Gson model of the timezone object nested in IpLocationResponse.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Either field may be null.
 */
data class IpTimezone(
    @SerializedName("id") val id: String?,
    @SerializedName("abbr") val abbr: String?
)

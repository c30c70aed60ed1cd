/*
 * Heartbeat reply read by Gson; besides success, the lease seconds, error, message and portal URL
 * are nullable and stay null when the JSON lacks them.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class HeartbeatResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("lease_expires_in_sec") val leaseExpiresInSec: Int? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("portal_url") val portalUrl: String? = null
)

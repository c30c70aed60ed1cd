/*
 * Gson serializes this heartbeat body with snake_case keys; all four values are required strings
 * set at construction.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class HeartbeatRequest(
    @SerializedName("activation_code") val activationCode: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("session_token") val sessionToken: String,
    @SerializedName("app_signature") val appSignature: String
)

/*
 * Request body of four non-null strings that Gson writes under snake_case keys, so activationCode
 * is sent as activation_code.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class SessionLogoutRequest(
    @SerializedName("activation_code")
    val activationCode: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("session_token")
    val sessionToken: String,
    @SerializedName("app_signature")
    val appSignature: String
)

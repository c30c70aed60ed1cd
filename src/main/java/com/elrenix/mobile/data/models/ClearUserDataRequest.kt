/*
 * Body for clearing user data: the activation code is required, while device id, session token and
 * app signature default to null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ClearUserDataRequest(
    @SerializedName("activation_code") val activationCode: String,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("session_token") val sessionToken: String? = null,
    @SerializedName("app_signature") val appSignature: String? = null
)

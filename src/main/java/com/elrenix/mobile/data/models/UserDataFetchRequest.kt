/*
 * Gson-mapped model holding a required activation code plus optional device id, session token and
 * app signature, each written under a snake_case JSON key.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * User data fetch request.
 */
data class UserDataFetchRequest(
    @SerializedName("activation_code")
    val activationCode: String,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("session_token")
    val sessionToken: String? = null,
    @SerializedName("app_signature")
    val appSignature: String? = null
) {
    /**
     * Renders all four fields in declaration order, null optionals printing as "null".
     */
    override fun toString(): String = "UserDataFetchRequest(activationCode=$activationCode, deviceId=$deviceId, sessionToken=$sessionToken, appSignature=$appSignature)"
}

/*
 * Describes the request body for activating a device, which Gson turns into snake_case JSON.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only activationCode must be given, and deviceType falls back to "phone". Under Gson's default
 * settings, any field left null is omitted from the JSON.
 */
data class ActivationRequest(
    @SerializedName("activation_code")
    val activationCode: String,
    @SerializedName("device_type")
    val deviceType: String = "phone",
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("manufacturer")
    val manufacturer: String? = null,
    @SerializedName("device_model")
    val deviceModel: String? = null,
    @SerializedName("app_version")
    val appVersion: String? = null,
    @SerializedName("version_code")
    val versionCode: Int? = null,
    @SerializedName("app_signature")
    val appSignature: String? = null,
    @SerializedName("prior_session_token")
    val priorSessionToken: String? = null,
    @SerializedName("takeover")
    val takeover: Boolean? = null
)

/*
 * Holds the decoded JSON reply to an activation request, with Gson matching each field to the key
 * named in its SerializedName annotation.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only success is non-nullable; every other field defaults to null, so a reply may carry any
 * subset of them.
 */
data class ActivationResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: ActivationData? = null,
    @SerializedName("error")
    val error: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("retry_after_sec")
    val retryAfterSec: Int? = null,
    @SerializedName("holder")
    val holder: HolderInfo? = null,
    @SerializedName("takeover_supported")
    val takeoverSupported: Boolean? = null,
    @SerializedName("reason")
    val reason: String? = null
)

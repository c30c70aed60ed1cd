package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a reply missing "success" reads as false and missing texts read as
 * null.
 */
data class SessionLogoutResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("error")
    val error: String? = null,
    @SerializedName("message")
    val message: String? = null
)

/*
 * One push outcome with type, action, a success flag and an error that may be null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class PushResult(
    @SerializedName("type") val type: String,
    @SerializedName("action") val action: String,
    @SerializedName("success") val success: Boolean,
    @SerializedName("error") val error: String?
)

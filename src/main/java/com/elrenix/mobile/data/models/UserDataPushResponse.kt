package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * User data push response.
 */
data class UserDataPushResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PushResultData?,
    @SerializedName("error")
    val error: SyncError?,
    @SerializedName("serverTimestamp")
    val serverTimestamp: Long?
)

package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * User data fetch response.
 */
data class UserDataFetchResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: UserDataPayload?,
    @SerializedName("lastModified")
    val lastModified: SyncTimestamps?,
    @SerializedName("error")
    val error: SyncError?,
    @SerializedName("serverTimestamp")
    val serverTimestamp: Long?
)

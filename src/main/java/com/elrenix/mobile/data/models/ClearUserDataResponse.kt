/*
 * Reply to a clear-data request: a success flag plus a nullable result, message, error and server
 * timestamp that callers must null-check.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ClearUserDataResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: ClearDataResult?,
    @SerializedName("message") val message: String?,
    @SerializedName("error") val error: SyncError?,
    @SerializedName("serverTimestamp") val serverTimestamp: Long?
)

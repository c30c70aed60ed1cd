package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Sync result containing merged data and conflicts
 */
data class SyncResultData(
    @SerializedName("mergedData")
    val mergedData: UserDataPayload?,
    
    @SerializedName("conflicts")
    val conflicts: List<SyncConflict>?
)

/*
 * Reports how many records a clear request deleted and, optionally, which types.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ClearDataResult(
    @SerializedName("deletedCount") val deletedCount: Int,
    @SerializedName("deletedTypes") val deletedTypes: DeletedTypes?
)

package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Represents a conflict that occurred during merge
 */
data class SyncConflict(
    @SerializedName("type")
    val type: String,
    
    @SerializedName("field")
    val field: String?,
    
    @SerializedName("clientValue")
    val clientValue: Any?,
    
    @SerializedName("serverValue")
    val serverValue: Any?,
    
    @SerializedName("resolved")
    val resolved: String,
    
    @SerializedName("reason")
    val reason: String?
)

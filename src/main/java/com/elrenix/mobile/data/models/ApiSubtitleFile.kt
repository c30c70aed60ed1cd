package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Individual subtitle file data
 */
data class ApiSubtitleFile(
    @SerializedName("file")
    val file: String = "",
    
    @SerializedName("lang")
    val lang: String = ""
)

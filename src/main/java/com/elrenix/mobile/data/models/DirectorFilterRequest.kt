/*
 * Gson-serialized request for one page of a director's VOD items per MAC address, defaulting to
 * page 1, 500 items.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class DirectorFilterRequest(
    val directorName: String,
    val macAddress: String,
    val page: Int = 1,
    val limit: Int = 500,
    @SerializedName("app_signature") val appSignature: String? = null
)

/*
 * Request parameters for filtering by actor name and MAC address, paged with up to 500 items by
 * default.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ActorFilterRequest(
    val actorName: String,
    val macAddress: String,
    val page: Int = 1,
    val limit: Int = 500,
    @SerializedName("app_signature")
    val appSignature: String? = null
)

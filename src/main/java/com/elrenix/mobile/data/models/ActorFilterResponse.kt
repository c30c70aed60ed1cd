/*
 * Wraps an actor filter reply: a success flag, optional data or error text, and a retry_after
 * value.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ActorFilterResponse(
    val success: Boolean,
    val data: ActorFilterData? = null,
    val error: String? = null,
    val message: String? = null,
    @SerializedName("retry_after")
    val retryAfter: Long? = null
)

/*
 * Holds the error details read from a failed sync response: a code string, a message and an
 * optional retryAfter value, which is null when the response lacks it.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Error information for failed syncs
 */
data class SyncError(
    @SerializedName("code")
    val code: String,
    
    @SerializedName("message")
    val message: String,
    
    @SerializedName("retryAfter")
    val retryAfter: Long?
) {
    /**
     * Codes are plain strings, so a code outside this list still deserializes and callers must
     * cope with unknown values.
     */
    companion object {
        const val CODE_ACCOUNT_BLOCKED = "ACCOUNT_BLOCKED"
        const val CODE_SUBSCRIPTION_EXPIRED = "SUBSCRIPTION_EXPIRED"
        const val CODE_INVALID_REQUEST = "INVALID_REQUEST"
        const val CODE_INVALID_ACTIVATION_CODE = "INVALID_ACTIVATION_CODE"
        const val CODE_TOO_MANY_CHANGES = "TOO_MANY_CHANGES"
        const val CODE_RATE_LIMIT_EXCEEDED = "RATE_LIMIT_EXCEEDED"
        const val CODE_SERVER_ERROR = "SERVER_ERROR"
    }
}

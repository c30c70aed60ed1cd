package com.elrenix.mobile.data.models

/**
 * Closed set of outcomes, so a when over it needs no else branch.
 */
sealed class ActivationResult {
    object Loading : ActivationResult()
    data class Success(
        val macAddress: String,
        val portalUrl: String,
        val imageBaseUrl: String?,
        val logoBaseUrl: String?,
        val fullName: String?,
        val endDate: String?,
        val genres: List<BillingGenre>?,
        val actors: Map<String, List<String>>?,
        val directors: Map<String, List<String>>?,
        val updateInfo: AppUpdateInfo? = null
    ) : ActivationResult()
    /**
     * Unlike the response, takeoverSupported here is non-null and defaults to false; the retry
     * delay and holder stay null when unknown.
     */
    data class Error(
        val type: ActivationErrorType,
        val message: String,
        val retryAfterSec: Int? = null,
        val errorCode: String? = null,
        val holder: HolderInfo? = null,
        val takeoverSupported: Boolean = false,
        val takeoverDeniedReason: String? = null,
        val isTakeoverEviction: Boolean = false
    ) : ActivationResult() {
        /** The names the result observer reads: the error type, the internal reason code and
         *  whether a takeover attempt was ignored (the seat is still held elsewhere). */
        val errorType: ActivationErrorType get() = type
        val internalReason: String? get() = errorCode
        val takeoverIgnored: Boolean get() = isTakeoverEviction
    }
}

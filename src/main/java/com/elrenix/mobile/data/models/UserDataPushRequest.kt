/*
 * Gson-mapped push model pairing the same identifying fields as the fetch request with a required
 * list of SyncChange entries under "changes". Optional identifiers default to null, so callers can
 * build it from just a code and changes.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

// ============================================================================
// USER DATA PUSH
// ============================================================================

/**
 * User data push request.
 */
data class UserDataPushRequest(
    @SerializedName("activation_code")
    val activationCode: String,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("session_token")
    val sessionToken: String? = null,
    @SerializedName("changes")
    val changes: List<SyncChange>,
    @SerializedName("app_signature")
    val appSignature: String? = null
) {
    /**
     * Prints fields in declaration order; changes uses the list's own toString, so each
     * SyncChange's string form appears inline.
     */
    override fun toString(): String = "UserDataPushRequest(activationCode=$activationCode, deviceId=$deviceId, sessionToken=$sessionToken, changes=$changes, appSignature=$appSignature)"
}

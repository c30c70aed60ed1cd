/*
 * Serializes login credentials plus two device identifiers, which default to empty strings when
 * not supplied.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class AuthRequest(
    @SerializedName("login") val login: String,
    @SerializedName("password") val password: String,
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("device_id2") val deviceId2: String = ""
)

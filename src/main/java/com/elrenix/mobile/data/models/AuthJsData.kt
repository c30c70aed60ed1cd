/*
 * Carries the "token", "random" and "not_valid" values of an authentication reply, with empty or
 * zero defaults.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class AuthJsData(
    @SerializedName("token")     val token: String = "",
    @SerializedName("random")    val random: String = "",
    @SerializedName("not_valid") val notValid: Int = 0
)

/*
 * Gson model of the js object in a profile reply, where every field has a default so a missing key
 * keeps that value.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * blocked is a String defaulting to "0" while status is an Int defaulting to 0; only updateUrl is
 * declared nullable.
 */
data class ProfileJsData(
    @SerializedName("id") val id: String = "",
    @SerializedName("login") val login: String = "",
    @SerializedName("full_name") val fullName: String = "",
    @SerializedName("phone") val phone: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("tariff_expired_date") val tariffExpiredDate: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("block_msg") val blockMsg: String = "",
    @SerializedName("blocked") val blocked: String = "0",
    @SerializedName("autoupdate") val autoupdate: Boolean = false,
    @SerializedName("update_url") val updateUrl: String? = null
)

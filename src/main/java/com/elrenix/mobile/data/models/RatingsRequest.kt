/*
 * The request body asks for ratings of a list of VOD ids and sends a MAC address and an app
 * signature with them.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class RatingsRequest(
    @SerializedName("vod_ids") val vodIds: List<String>,
    @SerializedName("mac_address") val macAddress: String,
    @SerializedName("app_signature") val appSignature: String
)

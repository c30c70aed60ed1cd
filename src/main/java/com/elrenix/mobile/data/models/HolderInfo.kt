/*
 * Maps a JSON object with snake_case keys onto details of one device: maker, model, label, app
 * version, masked id, seconds since last seen and a same-device flag.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a missing key leaves its field null, or false for isSameDevice.
 */
data class HolderInfo(
    @SerializedName("device_type") val deviceType: String? = null,
    @SerializedName("manufacturer") val manufacturer: String? = null,
    @SerializedName("device_model") val deviceModel: String? = null,
    @SerializedName("device_label") val deviceLabel: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("last_seen_sec_ago") val lastSeenSecAgo: Int? = null,
    @SerializedName("device_id_masked") val deviceIdMasked: String? = null,
    @SerializedName("is_same_device") val isSameDevice: Boolean = false
)

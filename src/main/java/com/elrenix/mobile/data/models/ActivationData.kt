/*
 * Carries the activation result that Gson builds from the server's JSON, with each snake_case key
 * bound to a property by @SerializedName. Only the MAC address and portal URL are declared
 * non-null; every other property is optional and defaults to null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * The lease and heartbeat values are whole seconds held as Int, and actors and directors each map
 * a string key to a list of strings.
 */
data class ActivationData(
    @SerializedName("mac_address")
    val macAddress: String,
    
    @SerializedName("portal_url")
    val portalUrl: String,
    
    @SerializedName("image_base_url")
    val imageBaseUrl: String? = null,
    
    @SerializedName("logo_base_url")
    val logoBaseUrl: String? = null,
    
    @SerializedName("full_name")
    val fullName: String? = null,
    
    @SerializedName("end_date")
    val endDate: String? = null,
    
    @SerializedName("genres")
    val genres: List<BillingGenre>? = null,
    
    @SerializedName("actors")
    val actors: Map<String, List<String>>? = null,
    
    @SerializedName("directors")
    val directors: Map<String, List<String>>? = null,
    
    @SerializedName("app_update")
    val appUpdate: AppUpdateInfo? = null,
    
    @SerializedName("available_services")
    val availableServices: List<String>? = null,
    
    @SerializedName("device_type_used")
    val deviceTypeUsed: String? = null,
    
    @SerializedName("device_type_hint")
    val deviceTypeHint: String? = null,
    
    @SerializedName("session_token")
    val sessionToken: String? = null,
    
    @SerializedName("lease_expires_in_sec")
    val leaseExpiresInSec: Int? = null,
    
    @SerializedName("heartbeat_interval_sec")
    val heartbeatIntervalSec: Int? = null
)

/*
 * Reports whether access is active, with an optional expiry date and message.
 */
package com.elrenix.mobile.data.models

data class EntitlementStatus(
    val isActive: Boolean,
    val expiryDate: String = "",
    val message: String = ""
)

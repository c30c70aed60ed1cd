/*
 * Pairs a page of VOD items with the overall item total.
 */
package com.elrenix.mobile.data.models

data class VodListResult(
    val items: List<VodItem>,
    val totalItems: Int
)

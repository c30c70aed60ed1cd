/*
 * One page of VOD items from a director filter, with totals.
 */
package com.elrenix.mobile.data.models

data class DirectorFilterData(
    val items: List<VodItem> = emptyList(),
    val totalCount: Int = 0,
    val page: Int = 1,
    val totalPages: Int = 1
)

/*
 * Holds one page of VodItem results with the total count and page numbers.
 */
package com.elrenix.mobile.data.models

data class ActorFilterData(
    val items: List<VodItem> = emptyList(),
    val totalCount: Int = 0,
    val page: Int = 1,
    val totalPages: Int = 1
)

/*
 * Content entry with a required id, name and type; the other fields default to empty.
 */
package com.elrenix.mobile.data.models

data class ContentItem(
    val id: String,
    val name: String,
    val description: String = "",
    val imageUrl: String = "",
    val type: ContentType,
    val extraData: Map<String, String> = emptyMap()
)

/*
 * Holds a director name and whether filtering by it is on.
 */
package com.elrenix.mobile.data.models

data class DirectorFilter(
    val directorName: String,
    val isActive: Boolean = true
) {
    companion object {
        /**
         * Inactive filter with an empty name.
         */
        val NONE = DirectorFilter("", false)
    }
}

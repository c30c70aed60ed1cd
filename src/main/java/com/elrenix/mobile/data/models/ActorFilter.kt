/*
 * Pairs an actor name with an active flag.
 */
package com.elrenix.mobile.data.models

data class ActorFilter(
    val actorName: String,
    val isActive: Boolean = true
) {
    companion object {
        /**
         * Inactive filter with an empty name.
         */
        val NONE = ActorFilter("", false)
    }
}

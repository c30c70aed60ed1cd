/*
 * Carries ratings from several sources, plus cache timing and a not-found flag, for one item.
 */
package com.elrenix.mobile.data.models

data class EnrichedRating(
    val vodId: String = "",
    val imdbId: String? = null,
    val imdbRating: Double? = null,
    val imdbVotes: String? = null,
    val rottenTomatoes: Int? = null,
    val metascore: Int? = null,
    val mediaType: String? = null,
    val lastUpdated: String? = null,
    val cachedAtMs: Long = 0L,
    val notFound: Boolean = false
) {
    /**
     * For example, "1,234" becomes 1234; text that still isn't numeric yields null.
     */
    fun getImdbVotesLong(): Long? = imdbVotes?.replace(",", "")?.toLongOrNull()
}

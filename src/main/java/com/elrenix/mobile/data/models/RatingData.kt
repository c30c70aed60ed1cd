/*
 * Carries one title's ratings as sent by the server and turns them into an EnrichedRating stamped
 * with the current time.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class RatingData(
    @SerializedName("imdb_id") val imdbId: String? = null,
    @SerializedName("imdb_rating") val imdbRating: Double? = null,
    @SerializedName("imdb_votes") val imdbVotes: String? = null,
    @SerializedName("rotten_tomatoes") val rottenTomatoes: Int? = null,
    @SerializedName("metascore") val metascore: Int? = null,
    @SerializedName("media_type") val mediaType: String? = null,
    @SerializedName("last_updated") val lastUpdated: String? = null
) {
    /**
     * An IMDb rating or an IMDb id is enough; Rotten Tomatoes or metascore alone do not count.
     */
    fun hasUsableData(): Boolean = imdbRating != null || imdbId != null

    /**
     * Arguments are positional, so they must follow EnrichedRating's parameter order, starting
     * with the given vodId. The timestamp is taken at call time, and the last argument is always
     * false.
     */
    fun toEnrichedRating(vodId: String): EnrichedRating = EnrichedRating(
        vodId,
        imdbId,
        imdbRating,
        imdbVotes,
        rottenTomatoes,
        metascore,
        mediaType,
        lastUpdated,
        System.currentTimeMillis(),
        false
    )
}

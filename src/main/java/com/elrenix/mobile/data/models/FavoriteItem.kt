/*
 * Stores a favorited title as a snapshot built from a VodItem. The rating label is formatted once
 * at creation, while the image URL is resolved on each read.
 */
package com.elrenix.mobile.data.models

import app.repository.RatingRepository
import app.session.ImageUrls
import app.session.RatingFormatter

data class FavoriteItem(
    val vodId: String,
    val name: String,
    val poster: String?,
    val screenshotUri: String? = null,
    val isSeries: Boolean,
    val year: String? = null,
    val rating: String? = null,
    val addedTimestamp: Long = System.currentTimeMillis(),
    val categoryName: String = ""
) {
    // Prefers the poster and falls back to the screenshot; null when neither is set.
    val imageUrl: String? get() {
        // Blank strings count as missing, so an empty poster falls through to the screenshot.
        val raw = if (!poster.isNullOrBlank()) poster
                 else if (!screenshotUri.isNullOrBlank()) screenshotUri
                 else return null
        return ImageUrls.resolveUrl(raw)
    }

    companion object {
        fun fromVodItem(vodItem: VodItem): FavoriteItem {
            val cached = RatingRepository.getCachedRating(vodItem.id)
            // The label is stored as plain text, so later rating changes don't alter a saved
            // favorite.
            val ratingLabel = RatingFormatter.format(
                vodItem.ratingImdb, vodItem.ratingKinopoisk, cached
            )
            return FavoriteItem(
                vodId = vodItem.id,
                name = vodItem.name,
                poster = vodItem.poster,
                screenshotUri = vodItem.screenshotUri.ifBlank { null },
                isSeries = vodItem.isSeries,
                year = vodItem.year.ifBlank { null },
                rating = ratingLabel?.text
            )
        }
    }
}

/*
 * Holds one played VOD entry and converts it to and from favorite and VOD records. The image
 * getter prefers the screenshot over the poster and resolves the chosen path through ImageUrls.
 */
package com.elrenix.mobile.data.models

import app.repository.RatingRepository
import app.session.ImageUrls
import app.session.RatingFormatter

data class HistoryItem(
    val vodId: String,
    val name: String,
    val poster: String?,
    val screenshotUri: String? = null,
    val isSeries: Boolean,
    val year: String? = null,
    val rating: String? = null,
    val categoryName: String = "",
    val lastPlayedTimestamp: Long = System.currentTimeMillis()
) {
    /**
     * Null when screenshotUri and poster are both null or blank; e.g. screenshot "" with poster
     * "p.jpg" resolves "p.jpg".
     */
    val imageUrl: String?
        get() {
            val imagePath = when {
                !screenshotUri.isNullOrBlank() -> screenshotUri
                !poster.isNullOrBlank() -> poster
                else -> null
            }
            if (imagePath == null) return null
            return ImageUrls.resolve(imagePath)
        }

    /**
     * lastPlayedTimestamp becomes addedTimestamp, so the favorite keeps the play time rather than
     * the current time.
     */
    fun toFavoriteItem(): FavoriteItem = FavoriteItem(
        vodId = vodId,
        name = name,
        poster = poster,
        screenshotUri = screenshotUri,
        isSeries = isSeries,
        year = year,
        rating = rating,
        addedTimestamp = lastPlayedTimestamp,
        categoryName = categoryName
    )

    companion object {
        // No timestamp is copied, so lastPlayedTimestamp defaults to the current time at
        // conversion.
        fun fromFavoriteItem(favorite: FavoriteItem): HistoryItem = HistoryItem(
            vodId = favorite.vodId,
            name = favorite.name,
            poster = favorite.poster,
            screenshotUri = favorite.screenshotUri,
            isSeries = favorite.isSeries,
            year = favorite.year,
            rating = favorite.rating,
            categoryName = favorite.categoryName
        )

        fun fromVodItem(vodItem: VodItem, categoryName: String = ""): HistoryItem {
            val cachedRating = RatingRepository.getCachedRating(vodItem.id)
            // Combines the item's two ratings with any cached one; if format returns null, rating
            // stays null.
            val ratings = RatingFormatter.format(vodItem.ratingImdb, vodItem.ratingKinopoisk, cachedRating)
            val ratingText = ratings?.text

            return HistoryItem(
                vodId = vodItem.id,
                name = vodItem.name,
                poster = vodItem.poster,
                screenshotUri = vodItem.screenshotUri.ifBlank { null },
                isSeries = vodItem.isSeries,
                year = vodItem.year.ifBlank { null },
                rating = ratingText,
                categoryName = categoryName
            )
        }
    }
}

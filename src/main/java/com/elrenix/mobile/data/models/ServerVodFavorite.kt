/*
 * Mirrors a FavoriteItem in the JSON shape sent to and from the server, with Gson keys fixed by
 * @SerializedName. fromFavoriteItem converts a local item outward and toFavoriteItem converts it
 * back, copying field by field. The only differences are that addedTimestamp is renamed to addedAt
 * and an empty category is carried as null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class ServerVodFavorite(
    @SerializedName("vodId")
    val vodId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("poster")
    val poster: String?,
    @SerializedName("screenshotUri")
    val screenshotUri: String?,
    @SerializedName("isSeries")
    val isSeries: Boolean,
    @SerializedName("year")
    val year: String?,
    @SerializedName("rating")
    val rating: String?,
    @SerializedName("addedAt")
    val addedAt: Long,
    @SerializedName("categoryName")
    val categoryName: String?
) {
    companion object {
        /**
         * Turns an empty category into null, which Gson omits from JSON by default; for example,
         * "" becomes null while "Drama" stays "Drama".
         */
        fun fromFavoriteItem(item: FavoriteItem): ServerVodFavorite {
            return ServerVodFavorite(
                vodId = item.vodId,
                name = item.name,
                poster = item.poster,
                screenshotUri = item.screenshotUri,
                isSeries = item.isSeries,
                year = item.year,
                rating = item.rating,
                addedAt = item.addedTimestamp,
                categoryName = item.categoryName.takeIf { it.isNotEmpty() }
            )
        }
    }

    /**
     * Reverses fromFavoriteItem: a null category becomes "", so a local "" survives a round trip
     * unchanged, and every other field copies straight back.
     */
    fun toFavoriteItem(): FavoriteItem {
        return FavoriteItem(
            vodId = vodId,
            name = name,
            poster = poster,
            screenshotUri = screenshotUri,
            isSeries = isSeries,
            year = year,
            rating = rating,
            addedTimestamp = addedAt,
            categoryName = categoryName ?: ""
        )
    }
}

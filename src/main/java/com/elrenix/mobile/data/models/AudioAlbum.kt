package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName
import app.session.ImageUrls

/**
 * An audio album entry returned by the portal.
 */
data class AudioAlbum(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("performer_id")
    val performerId: String = "",

    @SerializedName("name")
    val name: String = "",

    @SerializedName("year_id")
    val yearId: String = "",

    @SerializedName("country_id")
    val countryId: String = "",

    @SerializedName("cover")
    val cover: String = "",

    @SerializedName("added")
    val added: String = "",

    @SerializedName("status")
    val status: String = "1",

    @SerializedName("performer_name")
    val performerName: String = "",

    @SerializedName("album_year")
    val albumYear: String = "",

    @SerializedName("album_country")
    val albumCountry: String = "",

    @SerializedName("genres")
    val genres: String = "",

    @SerializedName("tracks")
    @get:JvmName("trackCountText") val trackCount: String = "0",

    @SerializedName("languages")
    val languages: String = "",

    @SerializedName("cover_uri")
    val coverUri: String = "",

    @SerializedName("is_album")
    val isAlbum: Boolean = true,
) {
    /** Build a full cover URL from cover_uri or cover field. */
    val fullCoverUrl: String?
        @JvmName("fullCoverUrl") get() = buildCoverUrl(coverUri.ifEmpty { cover })

    /** The cover URL in the getter form some Kotlin and Java callers use. */
    fun getFullCoverUrl(): String? = fullCoverUrl

    /** The track count in the getter form the audio-club screen calls. */
    fun getTrackCount(): String = trackCount

    companion object {
        // Empty or null input gives null. An absolute http(s) URL is returned unchanged, and a
        // leading slash is resolved through ImageUrls. Anything else is treated as a bare file
        // name, so "a.jpg" becomes the base image URL plus
        // "/stalker_portal/misc/audio_covers/1/a.jpg".
        fun buildCoverUrl(cover: String?): String? {
            // fullCoverUrl falls back to cover only when coverUri is empty, so the result is null
            // only when both are empty.
            if (cover.isNullOrEmpty()) return null
            return when {
                cover.startsWith("http://") || cover.startsWith("https://") -> cover
                cover.startsWith("/") -> ImageUrls.resolveUrl(cover)
                else -> "${ImageUrls.baseImageUrl()}/stalker_portal/misc/audio_covers/1/$cover"
            }
        }
    }
}

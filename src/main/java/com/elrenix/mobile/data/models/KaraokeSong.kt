/*
 * Holds one karaoke song record as read by Gson, mapping snake_case JSON keys onto properties with
 * defaults for keys that are absent. Most fields, including counts, flags and ids, stay strings,
 * while fav is the only Int. Computed getters derive the favorite flag, the playable URL and
 * display text, and split the singer field into artist and title parts.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

data class KaraokeSong(
    @SerializedName("id") val id: String = "",
    @SerializedName("owner") val owner: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("fname") val fname: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("protocol") val protocol: String = "",
    @SerializedName("rtsp_url") val rtspUrl: String = "",
    @SerializedName("pic") val pic: String = "",
    @SerializedName("cost") val cost: String = "0",
    @SerializedName("time") val time: String = "",
    @SerializedName("file") val file: String = "",
    @SerializedName("path") val path: String = "",
    @SerializedName("genre_id") val genreId: String = "0",
    @SerializedName("singer") val singer: String = "",
    @SerializedName("author") val author: String = "",
    @SerializedName("year") val year: String = "",
    @SerializedName("accessed") val accessed: String = "1",
    @SerializedName("status") val status: String = "1",
    @SerializedName("added") val added: String = "",
    @SerializedName("add_by") val addBy: String = "",
    @SerializedName("done") val done: String = "0",
    @SerializedName("done_time") val doneTime: String? = null,
    @SerializedName("archived") val archived: String = "0",
    @SerializedName("archived_time") val archivedTime: String? = null,
    @SerializedName("returned") val returned: String = "0",
    @SerializedName("reason") val reason: String = "",
    @SerializedName("count") val count: String = "0",
    @SerializedName("protocol_old") val protocolOld: String = "",
    @SerializedName("fav") val fav: Int = 0,
    @SerializedName("cmd") val cmd: String = ""
) {
    // Only the value 1 counts as a favorite; 0, 2 or any other number reads as false.
    val isFavorite: Boolean get() = fav == 1

    // Prefers cmd and falls back to rtspUrl only when cmd is empty.
    val streamUrl: String get() = cmd.ifEmpty { rtspUrl }

    val displayName: String get() = singer.ifEmpty { name }

    // Example: singer "Queen - Bohemian Rhapsody" gives artist "Queen" and title "Bohemian
    // Rhapsody"; with no " - " separator the whole singer becomes the artist and the title is
    // empty.
    val artistName: String get() = singer.split(" - ", limit = 2).getOrElse(0) { singer }.trim()

    val songTitle: String get() = singer.split(" - ", limit = 2).getOrElse(1) { "" }.trim()

    // Groups by the artist's uppercased first character; an empty artist, a digit or any letter
    // outside A–Z, such as "é", falls into the "*" bucket.
    val firstLetter: String get() {
        val letter = artistName.firstOrNull()?.uppercaseChar()?.toString() ?: "*"
        return if (letter.matches(Regex("[A-Z]"))) letter else "*"
    }
}

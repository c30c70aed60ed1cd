package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * An audio-club genre, parsed one element at a time from the genres list.
 */
data class AudioGenre(
    @SerializedName("id") val id: String = "",
    @SerializedName(value = "name", alternate = ["title"]) val name: String = ""
) {
    /** The chip label; the id when the portal sends no name. */
    val displayName: String get() = name.ifBlank { id }
}

/*
 * Models one video-on-demand entry read by Gson from server JSON, with each property bound to a
 * snake_case key; poster and screenshotUri also accept several alternate keys. Most values stay
 * raw strings defaulting to empty or "0", and computed properties turn them into a series flag,
 * filtered genre lists and a single date group label. A companion factory builds placeholder items
 * whose id prefix is exactly what isEmpty tests, so the two must keep the same "_empty_" prefix.
 */
package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * description, poster and both ratings are nullable, so callers must handle null even though their
 * defaults are strings; series and files default to null rather than empty lists.
 */
data class VodItem(
    @SerializedName("id")          val id: String = "",
    @SerializedName("name")        val name: String = "",
    @SerializedName("o_name")      val originalName: String = "",
    @SerializedName("description") val description: String? = "",
    @SerializedName(value = "pic", alternate = ["poster", "poster_url", "cover", "cover_big"])
    val poster: String? = "",
    @SerializedName("screenshots") val screenshots: String = "",
    @SerializedName(value = "screenshot_uri", alternate = ["screenshotUri"])
    val screenshotUri: String = "",
    @SerializedName("director")    val director: String = "",
    @SerializedName("actors")      val actors: String = "",
    @SerializedName("year")        val year: String = "",
    @SerializedName("country")     val country: String = "",
    @SerializedName("genre_id")      val genreId: String = "",
    @SerializedName("genre_id_1")    val genreId1: String = "",
    @SerializedName("genre_id_2")    val genreId2: String = "",
    @SerializedName("genre_id_3")    val genreId3: String = "",
    @SerializedName("cat_genre_id_1") val catGenreId1: String = "0",
    @SerializedName("cat_genre_id_2") val catGenreId2: String = "0",
    @SerializedName("cat_genre_id_3") val catGenreId3: String = "0",
    @SerializedName("cat_genre_id_4") val catGenreId4: String = "0",
    @SerializedName("category_id")   val categoryId: String = "",
    @SerializedName("rating_imdb")   val ratingImdb: String? = "0.0",
    @SerializedName("rating_kinopoisk") val ratingKinopoisk: String? = "0.0",
    @SerializedName("genres_str")    val genresStr: String = "",
    @SerializedName("age")           val ageRating: String = "",
    @SerializedName("time")          val duration: String = "",
    @SerializedName("series")        val series: List<Season>? = null,
    @SerializedName("files")         val files: List<VodFile>? = null,
    @SerializedName("cmd")           val streamCmd: String = "",
    @SerializedName("added")         val addedDate: String = "",
    // Date group labels as sent by the server; empty when absent.
    @SerializedName("today")          val today: String = "",
    @SerializedName("yesterday")      val yesterday: String = "",
    @SerializedName("week_and_more")  val weekAndMore: String = "",
    // "1" marks the item as a series.
    @SerializedName("is_series")     val isSeriesRaw: String = "0",
) {
    // Only the exact string "1" counts, so values such as "true" or " 1" give false.
    val isSeries: Boolean get() = isSeriesRaw == "1"

    /** Genre IDs from cat_genre_id_1..4, skipping "0" and empty values. */
    val catGenreIds: List<String>
        get() = listOf(catGenreId1, catGenreId2, catGenreId3, catGenreId4)
            .filter { it != "0" && it.isNotEmpty() }

    /** Genre names from the comma-separated genresStr, trimmed, empty ones dropped. */
    val genreNames: List<String>
        get() = genresStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    /** First non-empty of today, yesterday and weekAndMore; empty if none. */
    val serverDateLabel: String
        get() = when {
            // The branch order sets priority: if both today="Today" and yesterday="Yesterday"
            // arrive, the result is "Today".
            today.isNotEmpty() -> today
            yesterday.isNotEmpty() -> yesterday
            weekAndMore.isNotEmpty() -> weekAndMore
            else -> ""
        }

    // Matches ids made by emptyPlaceholder, such as "_empty_3_2"; a server id starting with the
    // same prefix would also count as empty.
    val isEmpty: Boolean get() = id.startsWith("_empty_")

    companion object {
        // Index and page keep placeholder ids distinct, e.g. index 3 on page 2 gives "_empty_3_2";
        // every other field keeps its default.
        fun emptyPlaceholder(index: Int, page: Int) = VodItem(id = "_empty_${index}_${page}")
    }
}

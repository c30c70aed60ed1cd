package app.session

import com.elrenix.mobile.data.models.EnrichedRating
import java.util.Locale

/**
 * Picks the rating a VOD item shows: the enriched IMDb rating when there is one, else the
 * portal's IMDb rating, else its Kinopoisk rating; null when none is above zero.
 */
object RatingFormatter {

    /** The chosen rating: its [value] ("7.8"), its [label] ("IMDb" or "KP"); [text] is the score alone. */
    open class Result(
        @JvmField val value: String,
        @JvmField val label: String
    ) {
        @JvmField val text: String = value
        @JvmField val score: String = value
        @JvmField val source: String = label
    }

    /** The same result under the names other callers use. */
    open class RatingResult(value: String, label: String) : Result(value, label)

    class RatingText(value: String, label: String) : RatingResult(value, label)

    @JvmStatic
    fun format(imdb: String?, kinopoisk: String?, enriched: EnrichedRating?): RatingText? {
        val enrichedImdb = enriched?.takeIf { !it.notFound }?.imdbRating
        if (enrichedImdb != null && enrichedImdb > 0.0) return RatingText(oneDecimal(enrichedImdb), "IMDb")
        imdb?.trim()?.toDoubleOrNull()?.takeIf { it > 0.0 }?.let { return RatingText(oneDecimal(it), "IMDb") }
        kinopoisk?.trim()?.toDoubleOrNull()?.takeIf { it > 0.0 }?.let { return RatingText(oneDecimal(it), "KP") }
        return null
    }

    private fun oneDecimal(value: Double): String = String.format(Locale.US, "%.1f", value)
}

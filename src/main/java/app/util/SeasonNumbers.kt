package app.util

/**
 * The number of a season option: the portal's season_number when it is a number, else the first
 * number in its name ("Season 3" gives 3), else 0.
 */
fun parseSeasonNumber(seasonNumber: String, name: String): Int =
    seasonNumber.trim().toIntOrNull()
        ?: Regex("\\d+").find(name)?.value?.toIntOrNull()
        ?: 0

package com.elrenix.mobile.data.models

/**
 * Current filter state for picking
 */
data class PickingFilter(
    val abc: String = "*",
    val year: String = "*", 
    val genreId: String = "*",
    val genreName: String = "All",
    val hdOnly: Boolean = false,
    val notEnded: Boolean = false
) {
    companion object {
        val DEFAULT = PickingFilter()
    }
    
    /**
     * The items of a server page that pass this filter on the client: the first letter ("#" for a
     * name that starts with no letter), the year and the genre. HD and ongoing are left to the
     * server, since the items don't carry them.
     */
    fun applyClient(items: List<VodItem>): List<VodItem> {
        if (!hasActiveFilters()) return items
        return items.filter { item ->
            val first = item.name.trim().firstOrNull()
            val letterOk = when (abc) {
                "*" -> true
                "#" -> first == null || !first.isLetter()
                else -> first != null && first.uppercaseChar().toString() == abc.uppercase()
            }
            val yearOk = year == "*" || item.year.trim().startsWith(year)
            val genreOk = genreId == "*" || genreId == item.genreId || genreId in item.catGenreIds
            letterOk && yearOk && genreOk
        }
    }

    fun hasActiveFilters(): Boolean {
        return abc != "*" || year != "*" || genreId != "*" || hdOnly || notEnded
    }
    
    fun getSummary(): String {
        val parts = mutableListOf<String>()
        if (abc != "*") parts.add(abc)
        if (year != "*") parts.add(year)
        // genreName is shown only when genreId is set and never counts as a filter by itself.
        if (genreId != "*") parts.add(genreName)
        if (hdOnly) parts.add("HD")
        if (notEnded) parts.add("Ongoing")
        
        // abc "B" with hdOnly gives "B, HD"; with no filters the result is "".
        return if (parts.isEmpty()) "" else parts.joinToString(", ")
    }
    
    /**
     * Counts the same five fields that hasActiveFilters checks.
     */
    fun activeFilterCount(): Int {
        var count = 0
        if (abc != "*") count++
        if (year != "*") count++
        if (genreId != "*") count++
        if (hdOnly) count++
        if (notEnded) count++
        return count
    }
}

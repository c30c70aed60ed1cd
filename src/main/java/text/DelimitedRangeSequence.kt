package text

/**
 * Sequence of index ranges of [input], split at the matches returned by [nextMatch].
 *
 * [nextMatch] gets the input and the index to search from, and returns the match's index and length,
 * or null when there is no further match. A [limit] above zero caps the number of ranges.
 */
class DelimitedRangeSequence(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextRange: IntRange? = null
        var count = 0

        // -1: next range not computed yet, 0: no more ranges, 1: next range ready
        var state = -1
        // The start is clamped so ranges never begin outside the input.
        var currentStart: Int = startIndex.coerceIn(0, input.length)
        var nextSearchIndex: Int = currentStart

        fun calcNext() {
            // A negative search index means the final range was already returned.
            if (nextSearchIndex < 0) {
                state = 0
                nextRange = null
            } else {
                // When the limit is reached or the search index has passed the end, the rest of
                // the input becomes the final range. With limit 2 on "a,b,c", the ranges are 0..0
                // and 2..4 ("b,c").
                if (limit > 0 && ++count >= limit || nextSearchIndex > input.length) {
                    nextRange = currentStart..input.lastIndex
                    nextSearchIndex = -1
                } else {
                    val match = nextMatch(input, nextSearchIndex)
                    if (match != null) {
                        val (index, length) = match
                        nextRange = currentStart until index
                        currentStart = index + length
                        // An empty match must still move the search forward
                        nextSearchIndex = currentStart + if (length == 0) 1 else 0
                    } else {
                        nextRange = currentStart..input.lastIndex
                        nextSearchIndex = -1
                    }
                }
                state = 1
            }
        }

        override fun hasNext(): Boolean {
            if (state == -1) {
                calcNext()
            }
            return state == 1
        }

        override fun next(): IntRange {
            if (state == -1) {
                calcNext()
            }
            if (state == 0) {
                throw NoSuchElementException()
            }
            // State 1 is only set after calcNext assigned a range, so the cast holds.
            val result = nextRange as IntRange
            nextRange = null
            state = -1
            return result
        }
    }
}

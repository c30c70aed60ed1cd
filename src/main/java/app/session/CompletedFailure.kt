package app.session

/**
 * The segmented download's plan and verdict types (MultiSegmentCoroutine's DownloadPlan):
 * segments, Content-Range parsing, the single-stream decision, completion and the retry budget.
 */
object CompletedFailure {

    /** Inclusive byte range [start, end] of the file. */
    data class Segment(val start: Long, val end: Long) {
        val length: Long get() = end - start + 1
    }

    enum class Completion(val label: String) {
        COMPLETE("complete"), SHORT("short"), OVERSIZED("oversized"), UNKNOWN("unknown");

        /** The label as the run log prints it. */
        val summary: String get() = label
    }

    enum class ExhaustionCause(val label: String) { ATTEMPTS("attempts"), ROUNDS("rounds"), BOTH("both") }

    /** What a single-stream answer means: append at the offset, rewrite from 0, or an HTTP error. */
    enum class Decision(val label: String) { RESUME("resume"), RESTART("restart"), ERROR("error") }

    private val contentRange = Regex("""^\s*bytes\s+(\d+)-(\d+)/(\d+|\*)\s*$""", RegexOption.IGNORE_CASE)

    /** "bytes start-end/total" as (start..end, total), total null for "*"; null when absent or malformed. */
    fun parseContentRange(header: String?): Pair<LongRange, Long?>? {
        val match = contentRange.find(header ?: return null) ?: return null
        val start = match.groupValues[1].toLongOrNull() ?: return null
        val end = match.groupValues[2].toLongOrNull() ?: return null
        if (end < start) return null
        return Pair(start..end, match.groupValues[3].toLongOrNull())
    }

    /** A 206 whose range starts where it was asked to and, when both are known, has the probed total. */
    fun rangeHonored(code: Int, from: Long, totalLength: Long, range: Pair<LongRange, Long?>?): Boolean =
        code == 206 && range != null && range.first.first == from &&
            (totalLength <= 0 || range.second == null || range.second == totalLength)

    fun endMismatch(range: Pair<LongRange, Long?>?, end: Long): Boolean = range != null && range.first.last != end

    /**
     * 206 at the asked offset resumes; 200 (whole file) and any other 206 or 416 start over from 0;
     * everything else is an error.
     */
    fun decide(code: Int, offset: Long, totalLength: Long, range: Pair<LongRange, Long?>?): Decision = when {
        rangeHonored(code, offset, totalLength, range) -> Decision.RESUME
        code == 200 || code == 206 || code == 416 -> Decision.RESTART
        else -> Decision.ERROR
    }

    /** Want unknown (0 or less) gives UNKNOWN, else how [have] compares with [want]. */
    fun complete(have: Long, want: Long): Completion = when {
        want <= 0 -> Completion.UNKNOWN
        have == want -> Completion.COMPLETE
        have < want -> Completion.SHORT
        else -> Completion.OVERSIZED
    }

    /** Rounds allowed for [length] bytes: one per chunk (at least one) plus three failing ones. */
    fun maxRounds(length: Long, chunkSize: Long): Int {
        val chunks = if (length > 0 && chunkSize > 0) (length + chunkSize - 1) / chunkSize else 1L
        return (chunks + 3).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }
}

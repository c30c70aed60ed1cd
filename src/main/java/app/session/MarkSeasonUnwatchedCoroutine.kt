/*
 * Removes a season's fully-watched mark from the locally stored season set while holding the
 * shared WatchedEpisodesManager mutex, so the load, change and save run as one step, and wraps
 * that call in a class Java can run through runBlocking.
 */
package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Clear a season's watched status.
 */
suspend fun WatchedEpisodesManager.markSeasonNotFullyWatched(showId: String, seasonId: String): Boolean {
    return WatchedEpisodesManager.mutex.withLock {
        val watchedSeasons = loadWatchedSeasons()
        // Seasons are keyed as showId_seasonId, so show "12" and season "3" give "12_3"; remove is
        // false when that key was not stored.
        val removed = watchedSeasons.remove("${showId}_$seasonId")

        if (removed) {
            saveWatchedSeasons(watchedSeasons)
            AppLogger.getInstance().info("WatchedEpisodesManager: Marked season $seasonId as not fully watched")
        }

        // True only when a key was removed and notifying is false.
        removed && !notifying
    }
}

/** [markSeasonNotFullyWatched] in the form Java hands to runBlocking. */
class MarkSeasonUnwatchedCoroutine(
    private val manager: WatchedEpisodesManager,
    private val showId: String,
    private val seasonId: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = manager.markSeasonNotFullyWatched(showId, seasonId)
}

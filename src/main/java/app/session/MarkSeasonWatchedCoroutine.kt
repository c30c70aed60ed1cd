/*
 * Adds a season's key to the locally stored fully-watched set while holding the shared
 * WatchedEpisodesManager mutex, and wraps that call in a class that Java can run through
 * runBlocking.
 */
package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Mark a season as fully watched.
 * Stores LOCALLY.
 */
suspend fun WatchedEpisodesManager.markSeasonFullyWatched(showId: String, seasonId: String): Boolean {
    return WatchedEpisodesManager.mutex.withLock {
        val watchedSeasons = loadWatchedSeasons()
        val added = watchedSeasons.add("${showId}_$seasonId")

        // add returns false for a key already in the set, so marking the same season twice skips
        // the save and the log.
        if (added) {
            saveWatchedSeasons(watchedSeasons)
            AppLogger.getInstance().info("WatchedEpisodesManager: Marked season $seasonId as fully watched")
        }

        // Callers get false when nothing was added or while notifying is set.
        added && !notifying
    }
}

/** [markSeasonFullyWatched] in the form Java hands to runBlocking. */
class MarkSeasonWatchedCoroutine(
    private val manager: WatchedEpisodesManager,
    private val showId: String,
    private val seasonId: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = manager.markSeasonFullyWatched(showId, seasonId)
}

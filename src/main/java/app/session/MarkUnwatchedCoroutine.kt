/*
 * Deletes one episode's entry from the locally stored watched list while holding the shared
 * WatchedEpisodesManager mutex, and wraps that call in a class that Java can run through
 * runBlocking.
 */
package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Remove a single episode from the watched list locally.
 */
suspend fun WatchedEpisodesManager.markAsUnwatched(showId: String, episodeId: String): Boolean {
    return WatchedEpisodesManager.mutex.withLock {
        val current = loadWatchedEpisodes().toMutableList()
        val key = "${showId}_$episodeId"
        // Every entry whose uniqueKey() equals the built key goes, so show "7" and episode "41"
        // drop entries keyed "7_41"; the result is true if at least one was removed.
        val removed = current.removeAll { it.uniqueKey() == key }

        if (removed) {
            saveWatchedList(current)
            AppLogger.getInstance().info("WatchedEpisodesManager: Removed episode $episodeId from watched list")
        }

        // False when no entry matched or while notifying is set.
        removed && !notifying
    }
}

/** [markAsUnwatched] in the form Java hands to runBlocking. */
class MarkUnwatchedCoroutine(
    private val manager: WatchedEpisodesManager,
    private val showId: String,
    private val episodeId: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = manager.markAsUnwatched(showId, episodeId)
}

package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock

/**
 * Remove a single episode from the watched list locally.
 */
suspend fun markAsUnwatched(showId: String, episodeId: String): Boolean {
    return log.withLock {
        val current = loadWatchedEpisodes().toMutableList()
        // Must match the uniqueKey() format. Every entry with this key is removed, duplicates
        // included.
        val key = "${showId}_$episodeId"
        val removed = current.removeAll { it.uniqueKey() == key }

        if (removed) {
            // Only saves when something was removed.
            saveWatchedList(current)
            AppLogger.getInstance().info("WatchedEpisodesManager: Removed episode $episodeId from watched list")
        }

        // A true result needs both a removal and notifying to be false.
        removed && !notifying
    }
}

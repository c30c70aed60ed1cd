package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock

/**
 * Clear a season's watched status.
 */
suspend fun markSeasonNotFullyWatched(showId: String, seasonId: String): Boolean {
    return log.withLock {
        val watchedSeasons = loadWatchedSeasons()
        // remove returns false when the key is absent. Nothing is written or logged in that case.
        val removed = watchedSeasons.remove("${showId}_$seasonId")

        if (removed) {
            saveWatchedSeasons(watchedSeasons)
            AppLogger.getInstance().info("WatchedEpisodesManager: Marked season $seasonId as not fully watched")
        }

        // A true result needs both a removal and notifying to be false.
        removed && !notifying
    }
}

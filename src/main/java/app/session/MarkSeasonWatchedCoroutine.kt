package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock

/**
 * Mark a season as fully watched.
 * Stores LOCALLY.
 */
suspend fun markSeasonFullyWatched(showId: String, seasonId: String): Boolean {
    return log.withLock {
        val watchedSeasons = loadWatchedSeasons()
        // add returns false when the "showId_seasonId" key is already present.
        val added = watchedSeasons.add("${showId}_$seasonId")

        if (added) {
            // Only writes when the key was newly added.
            saveWatchedSeasons(watchedSeasons)
            AppLogger.getInstance().info("WatchedEpisodesManager: Marked season $seasonId as fully watched")
        }

        added && !notifying
    }
}

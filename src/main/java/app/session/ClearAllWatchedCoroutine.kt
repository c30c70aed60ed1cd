package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock

/** Clear all watched episodes. */
suspend fun clearAllWatched() {
    // Uses the same lock as the mark functions, so a clear cannot interleave with them.
    log.withLock {
        prefs.edit().remove("watched_list").apply()
        AppLogger.getInstance().info("WatchedEpisodesManager: Cleared all watched episodes")
    }
}

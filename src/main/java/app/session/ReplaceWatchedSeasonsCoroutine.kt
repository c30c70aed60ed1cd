/*
 * Overwrites the stored set of watched season keys with the given set while holding the manager's
 * shared mutex, then logs the new count.
 */
package app.session

import kotlinx.coroutines.sync.withLock
import logging.AppLogger

class ReplaceWatchedSeasonsCoroutine(private val manager: WatchedEpisodesManager, private val newSeasonIds: Set<String>) {
    suspend fun run() {
        WatchedEpisodesManager.mutex.withLock {
            // The flag is set for the length of the save and cleared in finally, so an exception
            // cannot leave it true.
            WatchedEpisodesManager.notifying = true
            try {
                WatchedEpisodesManager.saveWatchedSeasons(manager, newSeasonIds)
                AppLogger.log("WatchedEpisodesManager: Replaced all watched seasons with ${newSeasonIds.size} server items")
            } finally {
                WatchedEpisodesManager.notifying = false
            }
        }
    }
}

/** Replaces the stored fully-watched season keys with the server's set (user-data sync). */
suspend fun WatchedEpisodesManager.replaceWatchedSeasons(newSeasonIds: Set<String>) =
    ReplaceWatchedSeasonsCoroutine(this, newSeasonIds).run()

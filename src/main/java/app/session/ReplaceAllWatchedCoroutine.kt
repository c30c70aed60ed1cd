/*
 * Overwrites the stored watched-episode list with the given list while holding the manager's
 * shared mutex, then logs the new count.
 */
package app.session

import com.elrenix.mobile.data.models.WatchedEpisode
import kotlinx.coroutines.sync.withLock
import logging.AppLogger

class ReplaceAllWatchedCoroutine(private val manager: WatchedEpisodesManager, private val newEpisodes: List<WatchedEpisode>) {
    suspend fun run() {
        WatchedEpisodesManager.mutex.withLock {
            // The notifying flag is true only during the save, and the finally block clears it
            // even if saving throws.
            WatchedEpisodesManager.notifying = true
            try {
                WatchedEpisodesManager.saveWatchedList(manager, newEpisodes)
                AppLogger.log("WatchedEpisodesManager: Replaced all watched episodes with ${newEpisodes.size} server items")
            } finally {
                WatchedEpisodesManager.notifying = false
            }
        }
    }
}

/** Replaces the stored watched episodes with the server's list (user-data sync). */
suspend fun WatchedEpisodesManager.replaceAllWatched(newEpisodes: List<WatchedEpisode>) =
    ReplaceAllWatchedCoroutine(this, newEpisodes).run()

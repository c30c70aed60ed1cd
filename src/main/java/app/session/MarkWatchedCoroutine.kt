package app.session

import logging.AppLogger
import com.elrenix.mobile.data.models.WatchedEpisode
import kotlinx.coroutines.sync.withLock

/**
 * Mark an episode as watched (stores LOCALLY).
 * Updates the entry if it exists, adds it if new.
 */
suspend fun markAsWatched(episode: WatchedEpisode): Boolean {
    return log.withLock {
        val current = loadWatchedEpisodes().toMutableList()

        // Only the first entry with a matching key is replaced, and it keeps its position in the
        // list.
        val existingIndex = current.indexOfFirst { it.uniqueKey() == episode.uniqueKey() }
        if (existingIndex >= 0) {
            current[existingIndex] = episode
            AppLogger.getInstance().info("WatchedEpisodesManager: Updated ${episode.episodeName} in watched list")
        } else {
            current.add(episode)
            AppLogger.getInstance().info("WatchedEpisodesManager: Added ${episode.episodeName} to watched list")
        }

        // Saves in both branches, even when the entry was replaced.
        saveWatchedList(current)
        // The result depends only on notifying, not on whether the episode was new.
        !notifying
    }
}

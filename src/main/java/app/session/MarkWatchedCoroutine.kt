package app.session

import logging.AppLogger
import com.elrenix.mobile.data.models.WatchedEpisode
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Mark an episode as watched (stores LOCALLY).
 * Updates the entry if it exists, adds it if new.
 */
suspend fun WatchedEpisodesManager.markAsWatched(episode: WatchedEpisode): Boolean {
    return WatchedEpisodesManager.mutex.withLock {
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

/** [markAsWatched] in the form Java runs it: `new MarkWatchedCoroutine(manager, episode, null)`. */
class MarkWatchedCoroutine(
    private val manager: WatchedEpisodesManager,
    private val episode: WatchedEpisode,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = manager.markAsWatched(episode)

    /** Runs the mark on the calling thread and returns whether listeners should hear of it. */
    fun runBlocking(): Boolean = kotlinx.coroutines.runBlocking { invoke(this) }
}

package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Clear all watched episodes. */
suspend fun WatchedEpisodesManager.clearAllWatched() {
    // Uses the same lock as the mark functions, so a clear cannot interleave with them.
    WatchedEpisodesManager.mutex.withLock {
        prefs.edit().remove("watched_list").apply()
        AppLogger.getInstance().info("WatchedEpisodesManager: Cleared all watched episodes")
    }
}

/** [clearAllWatched] in the form Java hands to runBlocking (the logout cleanup step). */
class ClearWatchedEpisodesCoroutine(
    private val manager: WatchedEpisodesManager,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = manager.clearAllWatched()
}

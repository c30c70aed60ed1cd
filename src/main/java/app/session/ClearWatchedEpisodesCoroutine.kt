package app.session

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The coroutine body StartSyncJob runs blocking: clears every watched episode of the manager. */
class ClearWatchedEpisodesCoroutine(
    private val manager: WatchedEpisodesManager,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.clearAllWatched()
    }
}

package app.session

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The tenant cleaner's watched-episodes step as a coroutine block: clears every watched mark of
 * [manager]. The second constructor argument is the unused completion slot of the Java caller.
 */
class ClearWatchedEpisodesCoroutine(
    private val manager: WatchedEpisodesManager,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        manager.clearAllWatched()
    }
}

package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Clear all channel favorites.
 * Returns whether listeners should be notified, which is not the case while a save is pending.
 */
internal class ClearAllFavoritesCoroutine(
    private val managerRef: ChannelFavoritesManager,
) : suspend (CoroutineScope) -> Boolean {
    /** The form the tenant cleanup runs it in: a block for runBlocking ([completion] is unused). */
    constructor(managerRef: ChannelFavoritesManager, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this(managerRef)

    override suspend fun invoke(scope: CoroutineScope): Boolean = invoke()

    suspend operator fun invoke(): Boolean = ChannelFavoritesManager.mutex.withLock {
        // One key holds the whole set, so a single remove clears everything.
        managerRef.prefs.edit().remove("favorite_channel_ids").apply()

        AppLogger.info("ChannelFavoritesManager: Cleared all favorites")

        // Read under the same mutex as the removal; true unless savePending is set.
        !ChannelFavoritesManager.savePending
    }
}

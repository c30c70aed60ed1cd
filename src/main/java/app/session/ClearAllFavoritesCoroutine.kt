package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock

/**
 * Clear all channel favorites.
 * Returns whether listeners should be notified, which is not the case while a save is pending.
 */
internal class ClearAllFavoritesCoroutine(
    private val managerRef: ChannelFavoritesManager,
) {
    suspend operator fun invoke(): Boolean = ChannelFavoritesManager.mutex.withLock {
        // One key holds the whole set, so a single remove clears everything.
        managerRef.prefs.edit().remove("favorite_channel_ids").apply()

        AppLogger.info("ChannelFavoritesManager: Cleared all favorites")

        // Read under the same mutex as the removal; true unless savePending is set.
        !ChannelFavoritesManager.savePending
    }
}

package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock

/** Replaces the stored channel favourites with [ids] (full sync from the server). */
suspend fun ChannelFavoritesManager.replaceAllFavorites(ids: Set<String>) = ReplaceAllFavoritesCoroutine(this, ids)()

/**
 * Replace all favorites with the given set of ids.
 * Used during full sync from server.
 */
internal class ReplaceAllFavoritesCoroutine(
    private val managerRef: ChannelFavoritesManager,
    private val favoriteIds: Set<String>,
) {
    suspend operator fun invoke() = ChannelFavoritesManager.mutex.withLock {
        // Cleared in finally, so a failed save cannot leave savePending set.
        ChannelFavoritesManager.savePending = true
        try {
            // The stored set is overwritten, not merged with existing ids.
            ChannelFavoritesManager.saveFavoriteIds(managerRef, favoriteIds)
            AppLogger.info("ChannelFavoritesManager: Replaced all favorites with ${favoriteIds.size} server items")
        } finally {
            ChannelFavoritesManager.savePending = false
        }
    }
}

package app.session

import logging.AppLogger
import kotlinx.coroutines.sync.withLock

/**
 * Saves playback position directly with hash.
 * Used when a position comes from the server.
 */
internal class SavePositionWithHashCoroutine(
    private val requestHash: String,
    private val managerRef: PlaybackPositionManager,
    private val savedPosition: Long,
    private val savedTimestamp: Long,
    private val savedVideoUrl: String,
    private val savedDuration: Long,
    private val savedTitle: String?,
) {
    /**
     * Holding writeMutex for the whole write keeps it from interleaving with other writers that
     * take the same lock.
     */
    suspend operator fun invoke() = PlaybackPositionManager.writeMutex.withLock {
        // Cleared in finally, so an exception while editing cannot leave callbacks suppressed.
        PlaybackPositionManager.suppressCallbacks = true
        try {
            val key = "position_$requestHash"
            // For hash "abc" the keys are "position_abc" and "position_abc_timestamp".
            val timestampKey = "${key}_timestamp"

            val editor = managerRef.prefs.edit()

            // Save position directly with hash
            editor.putLong(key, savedPosition)
            editor.putLong(timestampKey, savedTimestamp)

            // Save reverse mapping from hash to video URL
            editor.putString("video_url_$requestHash", savedVideoUrl)

            // Save duration
            editor.putLong("duration_$requestHash", savedDuration)

            // Save title if available
            if (savedTitle != null) {
                editor.putString("title_$requestHash", savedTitle)
            }

            // apply() updates memory at once and writes to disk asynchronously.
            editor.apply()

            AppLogger.info("PlaybackPositionManager: Saved position from server - hash=$requestHash, position=$savedPosition, title=$savedTitle")
        } finally {
            PlaybackPositionManager.suppressCallbacks = false
        }
    }
}

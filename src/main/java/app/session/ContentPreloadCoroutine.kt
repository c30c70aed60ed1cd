package app.session

import app.auth.ChannelRepository
import logging.AppLogger

/**
 * Preload all content.
 *
 * - Preload TV channel data
 *
 * @param manager SessionManager for API calls
 * @param onProgress Progress callback (0.0 to 1.0, and status message)
 * @param forceReload Passed on to the TV channel preload (default: false)
 * @return true if all preloads completed successfully, false otherwise
 */
suspend fun preloadAllContent(
    manager: SessionManager,
    onProgress: ((progress: Float, message: String) -> Unit)? = null,
    forceReload: Boolean = false
): Boolean {
    try {
        // Preload TV channel data
        val channelRepo = ChannelRepository(manager)

        // Progress jumps from 0.1 to 1.0 with empty messages. There are no intermediate steps.
        onProgress?.invoke(0.1f, "")
        AppLogger.getInstance().info("ContentPreloader: Starting TV channel preload")

        var channelsLoaded = true
        // A channel failure is caught here, so progress still reaches 1.0 and the function returns
        // false.
        try {
            channelRepo.preloadChannelData(forceReload = forceReload)
            AppLogger.getInstance().info("ContentPreloader: TV channel preload complete")
        } catch (e: Exception) {
            // Log a warning and go on with the rest of the preload
            AppLogger.getInstance().warning(e, "ContentPreloader: TV channel preload failed, will load on-demand")
            channelsLoaded = false
        }

        onProgress?.invoke(1f, "")

        AppLogger.getInstance().info("ContentPreloader: Preloading complete")
        return channelsLoaded
    } catch (e: Exception) {
        AppLogger.getInstance().error(e, "ContentPreloader: Preloading failed")
        return false
    }
}

/**
 * [preloadAllContent] in the form the activation screen calls it: progress goes to [onProgress]
 * only when [showProgressUI] is set, and cached channel data is reused.
 */
@Suppress("FunctionName")
suspend fun ContentPreloadCoroutine(
    sessionManager: SessionManager,
    onProgress: (progress: Float, message: String) -> Unit,
    showProgressUI: Boolean,
): Boolean = preloadAllContent(sessionManager, onProgress.takeIf { showProgressUI })

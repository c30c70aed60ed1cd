/*
 * Downloads each external subtitle in turn on the IO dispatcher and applies those that yield a
 * path. It resets subtitle state and refreshes the UI at the end. Whenever requestCounter stops
 * matching requestId, it returns at once.
 */
package app.playback

import logging.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Download and load external subtitles
 */
internal suspend fun LibVlcPlaybackFragment.downloadAndLoadExternalSubtitles(requestId: Int) {
    for (subtitle in externalSubtitles) {
        try {
            val subtitlePath = withContext(Dispatchers.IO) {
                 downloadSubtitle(subtitle)
            }
            if (requestId != requestCounter) return
            if (subtitlePath != null) {
                applyExternalSubtitle(subtitle, subtitlePath)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops, while any other failure skips only
            // that subtitle.
            if (e is CancellationException) throw e
            AppLogger.e(e, "LibVlcPlaybackFragment: Error downloading subtitle ${subtitle.language}")
            if (requestId != requestCounter) return
        }
    }
    if (requestId != requestCounter) return
    resetSubtitleState()
    updateSubtitleUi()
}

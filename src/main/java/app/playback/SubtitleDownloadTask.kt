/*
 * Fetches one subtitle into a subtitles folder under the app cache and returns its absolute path.
 * It returns null on an empty URL, a missing context or any caught exception. A non-empty file of
 * the same name is reused without a download. Bytes go first to a .tmp file that is then moved
 * into place. Cleanup deletes the temp file and any zero-length target left by a failed attempt.
 */
package app.playback

import logging.AppLogger
import com.elrenix.mobile.data.models.SubtitleFile
import java.io.File
import java.net.URL

/**
 * Download subtitle and return file path
 */
fun LibVlcPlaybackFragment.downloadSubtitle(subtitle: SubtitleFile): String? {
    if (subtitle.url.isEmpty()) {
        AppLogger.w("LibVlcPlaybackFragment: Empty URL for subtitle ${subtitle.language}")
        return null
    }

    return try {
        val ctx = context ?: return null
        val cacheDir = ctx.cacheDir
        val subtitlesDir = File(cacheDir, "subtitles")
        if (!subtitlesDir.exists()) {
            subtitlesDir.mkdirs()
        }

        // Example: id 7 with language "pt BR" gives sub_7_pt_BR.srt.
        val fileName = "sub_${subtitle.id}_${subtitle.language.replace(" ", "_")}.srt"
        val subtitleFile = File(subtitlesDir, fileName)

        // A zero-length file does not count as cached, so it is downloaded again.
        if (subtitleFile.exists() && subtitleFile.length() > 0) {
            AppLogger.d("LibVlcPlaybackFragment: Subtitle already cached: ${subtitleFile.absolutePath}")
            return subtitleFile.absolutePath
        }

        AppLogger.d("LibVlcPlaybackFragment: Downloading subtitle from ${subtitle.url}")

        val tmpFile = File(subtitlesDir, "$fileName.tmp")
        // Set once the downloaded file has been moved into place
        var downloaded = false
        try {
            URL(subtitle.url).openConnection().apply {
                // Both timeouts are 10000 ms, and a timeout throws into the outer catch, which
                // returns null.
                connectTimeout = 10000
                readTimeout = 10000
            }.getInputStream().use { input ->
                tmpFile.outputStream().use { output ->
                    input.copyTo(output, bufferSize = 8192)
                }
            }

            // If the rename fails, the bytes are copied instead, overwriting the target.
            if (!tmpFile.renameTo(subtitleFile)) {
                tmpFile.copyTo(subtitleFile, overwrite = true)
            }
            downloaded = true
            AppLogger.d("LibVlcPlaybackFragment: Downloaded subtitle to ${subtitleFile.absolutePath} (${subtitleFile.length()} bytes)")
            subtitleFile.absolutePath
        } finally {
            if (tmpFile.exists()) {
                tmpFile.delete()
            }
            if (!downloaded && subtitleFile.exists() && subtitleFile.length() == 0L) {
                subtitleFile.delete()
            }
        }
    } catch (e: Exception) {
        AppLogger.e(e, "LibVlcPlaybackFragment: Failed to download subtitle ${subtitle.url}")
        null
    }
}

package app.session

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.sync.Mutex
import logging.AppLogger
import java.security.MessageDigest
import java.util.Locale

/**
 * Saved playback positions, one per stream URL, with the audio and subtitle track chosen for it.
 * Entries are keyed by the MD5 hex of the URL (the key the sync sends), so positions that come
 * from the server ([savePositionImmediateWithHash]) land under the same keys as local ones.
 * Local saves and clears are reported to [syncListener].
 */
class PlaybackPositionManager(context: Context) {

    /** Reports local changes to the user-data sync. */
    interface PositionListener {
        fun onPositionSaved(url: String, title: String?, currentPositionMs: Long, durationMs: Long)
        fun onVideoCleared(videoUrl: String)
    }

    @JvmField
    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Saves the position of [videoUrl]; a position of 0 or less is not worth resuming and is skipped. */
    fun savePosition(videoUrl: String, positionMs: Long, durationMs: Long, title: String?) {
        if (videoUrl.isEmpty() || positionMs <= 0L) return
        val hash = hashOf(videoUrl)
        val editor = prefs.edit()
            .putLong("position_$hash", positionMs)
            .putLong("position_${hash}_timestamp", System.currentTimeMillis())
            .putString("video_url_$hash", videoUrl)
            .putLong("duration_$hash", durationMs)
        if (title != null) editor.putString("title_$hash", title)
        editor.apply()
        AppLogger.d("PlaybackPositionManager: Saved position ${formatTime(positionMs)} of ${formatTime(durationMs)}")
        if (!suppressCallbacks) syncListener?.onPositionSaved(videoUrl, title, positionMs, durationMs)
    }

    /** The saved position of [videoUrl] in ms, 0 when there is none. */
    fun getPosition(videoUrl: String): Long = prefs.getLong("position_${hashOf(videoUrl)}", 0L)

    /** Forgets the position and track choices of [videoUrl] (played to the end). */
    fun clearVideo(videoUrl: String) {
        removeEntries(listOf(hashOf(videoUrl)))
        if (!suppressCallbacks) syncListener?.onVideoCleared(videoUrl)
    }

    fun saveAudioSelection(trackId: Int, videoUrl: String, label: String?) =
        saveSelection("audio", trackId, videoUrl, label)

    /** A [trackId] of -2 stores "subtitles off". */
    fun saveSubtitleSelection(trackId: Int, videoUrl: String, label: String?) =
        saveSelection("subtitle", trackId, videoUrl, label)

    fun getAudioSelection(videoUrl: String): TrackSelectionState.SavedTrackSelection? =
        getSelection("audio", videoUrl)

    fun getSubtitleSelection(videoUrl: String): TrackSelectionState.SavedTrackSelection? =
        getSelection("subtitle", videoUrl)

    private fun saveSelection(kind: String, trackId: Int, videoUrl: String, label: String?) {
        val hash = hashOf(videoUrl)
        prefs.edit()
            .putInt("${kind}_track_$hash", trackId)
            .putString("${kind}_label_$hash", label)
            .putLong("${kind}_time_$hash", System.currentTimeMillis())
            .apply()
    }

    private fun getSelection(kind: String, videoUrl: String): TrackSelectionState.SavedTrackSelection? {
        val hash = hashOf(videoUrl)
        if (!prefs.contains("${kind}_track_$hash")) return null
        val trackId = prefs.getInt("${kind}_track_$hash", -1)
        return TrackSelectionState.SavedTrackSelection(
            trackId = trackId,
            label = prefs.getString("${kind}_label_$hash", null),
            timestamp = prefs.getLong("${kind}_time_$hash", 0L),
            isDisabled = trackId == -2,
        )
    }

    /** Drops every entry saved more than [MAX_AGE_MS] ago. */
    fun pruneOldEntries() {
        val cutoff = System.currentTimeMillis() - MAX_AGE_MS
        val stale = prefs.all.keys
            .filter { it.startsWith("position_") && it.endsWith("_timestamp") }
            .filter { prefs.getLong(it, 0L) < cutoff }
            .map { it.removePrefix("position_").removeSuffix("_timestamp") }
        if (stale.isEmpty()) return
        removeEntries(stale)
        AppLogger.d("PlaybackPositionManager: Pruned ${stale.size} old positions")
    }

    private fun removeEntries(hashes: List<String>) {
        val editor = prefs.edit()
        for (hash in hashes) {
            KEY_PREFIXES.forEach { editor.remove("$it$hash") }
            editor.remove("position_${hash}_timestamp")
        }
        editor.apply()
    }

    /** Stores a position the server sent, under the server's hash, without reporting it back. */
    suspend fun savePositionImmediateWithHash(
        videoUrlHash: String,
        videoUrlRaw: String,
        positionMs: Long,
        durationMs: Long,
        timestamp: Long,
        title: String?,
    ) = SavePositionWithHashCoroutine(
        videoUrlHash, this, positionMs, timestamp, videoUrlRaw, durationMs, title
    )()

    companion object {
        const val PREFS_NAME = "playback_positions"
        private const val MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000
        private val KEY_PREFIXES = listOf(
            "position_", "video_url_", "duration_", "title_",
            "audio_track_", "audio_label_", "audio_time_",
            "subtitle_track_", "subtitle_label_", "subtitle_time_",
        )

        @JvmStatic
        @Volatile
        var syncListener: PositionListener? = null

        /** Set while server positions are written, so they are not queued back to the server. */
        @JvmStatic
        @Volatile
        var suppressCallbacks: Boolean = false

        @JvmField
        val writeMutex = Mutex()

        /** The same MD5 hex the sync computes for a video URL. */
        @JvmStatic
        fun hashOf(videoUrl: String): String =
            MessageDigest.getInstance("MD5").digest(videoUrl.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }

        /** 3725000 gives "1:02:05", 65000 gives "1:05". */
        @JvmStatic
        fun formatTime(ms: Long): String {
            val totalSeconds = (ms.coerceAtLeast(0L)) / 1000
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
            else String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
        }
    }
}

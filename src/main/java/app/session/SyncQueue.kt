package app.session

import android.content.Context
import logging.AppLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elrenix.mobile.data.models.SyncChange
import java.util.concurrent.CopyOnWriteArrayList

// =====================================================================
// SyncQueue
//
// Thread-safe queue that persists pending sync changes to SharedPreferences.
// Uses CopyOnWriteArrayList.
class SyncQueue(context: Context) {

    /**
     * Queue and retry state share this one private preferences file, under the keys
     * "pending_changes", "retry_count", "last_sync_attempt" and "last_successful_sync".
     */
    @JvmField val prefs = context.getSharedPreferences("sync_queue", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Iteration works on a snapshot, so serializing or checking the queue during a concurrent
     * write never throws.
     */
    val pendingChanges = CopyOnWriteArrayList<SyncChange>()

    val listeners = CopyOnWriteArrayList<SyncQueueListener>()

    /**
     * Callback interface for queue state changes.
     */
    interface SyncQueueListener {
        /** Called when the queue's contents change. */
        fun onQueueChanged()

        fun onQueueSizeChanged(size: Int)

        fun onFailed()

        fun onCleared()
    }

    init {
        // Reads preferences on the constructing thread, so the queue is filled before any other
        // member can be called.
        loadFromDisk()
    }

    private fun loadFromDisk() {
        try {
            val json = prefs.getString("pending_changes", null) ?: return
            // Gson returns null for a stored JSON "null", which leaves the queue empty.
            val loaded: List<SyncChange>? = gson.fromJson(json, object : TypeToken<List<SyncChange>>() {}.type)
            if (loaded == null) return
            // Changes that fail to normalize or have nothing left to sync are dropped.
            val normalized = loaded.mapNotNull { runCatching { normalizeChange(it) }.getOrNull() }
            pendingChanges.clear()
            pendingChanges.addAll(normalized)
            // The list is written back only when normalization dropped or changed an entry, so a
            // clean load does not trigger a write.
            if (normalized != loaded) {
                persist()
            }
            AppLogger.getInstance().info("SyncQueue: Loaded ${pendingChanges.size} pending changes from disk")
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "SyncQueue: Failed to load from disk")
        }
    }

    fun removeChanges(changesToRemove: List<SyncChange>) {
        // Removes every element equal to one in the argument, duplicates included. The logged
        // count is the argument's size, not the number matched.
        pendingChanges.removeAll(changesToRemove.toSet())
        persist()
        AppLogger.getInstance().info("SyncQueue: Removed ${changesToRemove.size} changes, remaining: ${pendingChanges.size}")
    }

    fun persist() {
        try {
            val json = gson.toJson(pendingChanges.toList())
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("pending_changes", json).apply()
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "SyncQueue: Failed to persist to disk")
        }
    }

    fun hasPendingChanges(): Boolean {
        return pendingChanges.isNotEmpty()
    }

    /** The name the sync manager and the app use for [hasPendingChanges]. */
    fun hasPending(): Boolean = hasPendingChanges()

    // ── Retry Tracking ───────────────────────────────────────────────

    fun getCurrentRetryDelayMs(): Long? {
        val count = prefs.getInt("retry_count", 0)
        // Stop retrying after six failures. Count 0 gives 1000 ms, count 5 gives 30000 ms, count 6
        // gives null.
        if (count >= 6) return null
        return if (count in 0..retryDelaysMs.lastIndex) retryDelaysMs[count] else retryDelaysMs.last()
    }

    /** The name the sync manager uses for [getCurrentRetryDelayMs]. */
    fun getRetryDelay(): Long? = getCurrentRetryDelayMs()

    // Increment retry count after a failed attempt
    fun incrementRetryCount() {
        // Read and write are separate calls, so two concurrent increments can both store the same
        // count.
        val count = prefs.getInt("retry_count", 0) + 1
        prefs.edit()
            .putInt("retry_count", count)
            .putLong("last_sync_attempt", System.currentTimeMillis())
            .apply()
        AppLogger.getInstance().info("SyncQueue: Retry count incremented to $count")
    }

    fun clear() {
        pendingChanges.clear()
        prefs.edit()
            .remove("pending_changes")
            .putInt("retry_count", 0)
            .putLong("last_successful_sync", System.currentTimeMillis())
            .apply()
        AppLogger.getInstance().info("SyncQueue: Cleared all pending changes")
        // Resets the retry count, so getCurrentRetryDelayMs starts again at 1000 ms. Listeners run
        // on the calling thread.
        listeners.forEach { it.onQueueChanged() }
    }

    companion object {
        /** Retry delays in milliseconds: 1s, 2s, 4s, 8s, 16s, 30s (capped) */
        val retryDelaysMs: List<Long> = listOf(1000, 2000, 4000, 8000, 16000, 30000)

        /**
         * Returns null to drop the change, or the same instance when nothing changed.
         */
        private fun normalizeChange(change: SyncChange): SyncChange? {
            var data = change.data

            // Drop the whole change if nothing syncable remains.
            if (change.type == "settings") {
                val synced = SettingsFilter.withoutLocalKeys(data)
                if (synced.isEmpty()) return null
                data = synced
            }

            // Reset audio/subtitle track IDs in position syncs to -1.
            if (change.type == "playbackPosition") {
                // Only keys already present are rewritten. Missing track IDs are not added.
                data = data.mapValues { (k, v) ->
                    if (k == "subtitleTrackId" || k == "audioTrackId") -1 else v
                }
            }

            // Normalize whole-number floating point values to Long.
            data = data.mapValues { (_, v) ->
                if (v is Double && !v.isInfinite() && v == kotlin.math.floor(v))
                    // 3.0 becomes 3L and 2.5 stays. NaN stays because it never equals itself.
                    // Values beyond the Long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
                    v.toLong() else v
            }

            return if (data != change.data) change.copy(data = data) else change
        }
    }
}

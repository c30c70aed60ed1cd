package app.session

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elrenix.mobile.data.models.HistoryItem
import com.elrenix.mobile.data.models.VodItem
import logging.AppLogger
import java.util.concurrent.Executors

/**
 * Keeps a newest-first list of at most 50 entries, one per vodId. The cache lives in the companion
 * object, so every instance shares it.
 */
class HistoryManager(context: Context) {
    @JvmField val prefs = context.getSharedPreferences("watch_history", Context.MODE_PRIVATE)
    private val gson = Gson()

    @Suppress("ObjectPropertyName")
    companion object {
        @Volatile
        @JvmField var cachedHistory: List<HistoryItem>? = null
        @JvmField val lock = Any()
        @JvmField val executor =
            Executors.newSingleThreadExecutor { runnable -> Thread(runnable) }

        /** The history lock under the name the screens use. */
        val LOCK: Any get() = lock
    }

    fun addToHistory(vodItem: VodItem, categoryName: String) {
        val historyItem = HistoryItem.fromVodItem(vodItem, categoryName)

        // The read-modify-write happens under the lock so concurrent adds cannot drop each other's
        // entries.
        val historyToSave = synchronized(lock) {
            val currentList = loadHistory().toMutableList()

            // Ensure categoryName is set if it was missing or if existing item had it
            // If the passed categoryName is blank, try to reuse the one stored in history
            var updatedItem = historyItem
            // A blank category keeps the one already stored for the same vodId instead of erasing
            // it.
            if (updatedItem.categoryName.isBlank()) {
                val existing = currentList.find { it.vodId == updatedItem.vodId }
                if (existing != null && existing.categoryName.isNotBlank()) {
                    updatedItem = updatedItem.copy(categoryName = existing.categoryName)
                }
            }

            // Update timestamp to now
            updatedItem = updatedItem.copy(lastPlayedTimestamp = System.currentTimeMillis())

            // Remove old entry if exists (by vodId)
            currentList.removeAll { it.vodId == updatedItem.vodId }

            // Add to top
            currentList.add(0, updatedItem)

            // Limit history size to 50 items
            val finalList = if (currentList.size > 50) currentList.take(50) else currentList

            // The cache is updated before the disk write, so loadHistory sees the new list at
            // once.
            cachedHistory = finalList
            AppLogger.AppLogInstance.info("HistoryManager: Added ${historyItem.name} to history (total: ${finalList.size})")
            finalList
        }

        // Persist to disk off the main thread
        executor.submit(Runnable { prefs.edit().putString("history_list", gson.toJson(historyToSave)).apply() })
    }

    fun loadHistory(): List<HistoryItem> {
        // A parse failure is cached as an empty list, so the bad JSON is not parsed again; the
        // next add overwrites it on disk.
        cachedHistory?.let { return it }
        val json = prefs.getString("history_list", null)
        var history: List<HistoryItem> = emptyList()
        if (json != null) {
            try {
                val type = object : TypeToken<List<HistoryItem>>() {}.type
                gson.fromJson<List<HistoryItem>>(json, type)?.let { history = it }
            } catch (e: Exception) {
                AppLogger.AppLogInstance.error(e, "HistoryManager: Error parsing history")
            }
        }
        synchronized(lock) {
            cachedHistory?.let { return it }
            cachedHistory = history
        }
        return history
    }
}

package app.session

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import app.api.BillingApiClient
import com.google.gson.Gson
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.SyncChange
import com.elrenix.mobile.data.models.SyncError
import com.elrenix.mobile.data.models.UserDataFetchRequest
import com.elrenix.mobile.data.models.UserDataFetchResponse
import com.elrenix.mobile.data.models.UserDataPayload
import com.elrenix.mobile.data.models.UserDataPushRequest
import com.elrenix.mobile.data.models.UserDataPushResponse
import com.elrenix.mobile.ui.activation.ActivationActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Result

/**
 * Manager for syncing user data with the server.
 * - Fetches data from server
 * - Queues local changes and pushes to server
 * - Applies server data to local preferences
 */
class UserDataSyncManager private constructor(private val context: Context) {

    /**
     * The companion holds the process-wide singleton and helpers that need no instance. Because
     * lastActiveElsewhereMillis lives here, the suppression window is shared by every caller
     * rather than kept per manager.
     */
    companion object SyncManagerProvider {
        @Volatile private var instance: UserDataSyncManager? = null
        /**
         * Each queueChange cancels the previous delayed job and starts a new one. A burst of
         * changes arriving less than 500 ms apart therefore produces a single push 500 ms after
         * the last of them.
         */
        private const val SYNC_DEBOUNCE_MS = 500L // Batch changes for 500ms

        /**
         * SystemClock.elapsedRealtime() timestamp that opens a window in which
         * ACTIVE_ELSEWHERE bounces are suppressed; 0 means no window is active.
         */
        @Volatile var lastActiveElsewhereMillis: Long = 0L
        /**
         * Width of the suppression window, compared against elapsedRealtime differences in
         * showActiveElsewhere. For example, with a bounce at 100000 ms, a second at 130000 ms is
         * suppressed but one at 140000 ms is not, since the difference must be strictly below
         * 40000.
         */
        private const val ACTIVE_ELSEWHERE_DEDUP_MS = 40_000L

        /**
         * Double-checked locking: the unsynchronized read returns an existing instance cheaply,
         * and the second check inside synchronized stops two threads that both saw null from
         * creating two managers. The application context is stored so the singleton does not keep
         * an Activity alive.
         */
        fun getInstance(context: Context): UserDataSyncManager {
            return instance ?: synchronized(this) {
                instance ?: UserDataSyncManager(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Generate MD5 hex hash of a string.
         */
        fun md5Hex(url: String): String {
            return try {
                val md = MessageDigest.getInstance("MD5")
                val bytes = md.digest(url.toByteArray(Charsets.UTF_8))
                // Each digest byte is formatted as two lowercase hex digits, with negative bytes
                // printed as their unsigned value, so the 16-byte MD5 digest always yields a
                // 32-character string.
                bytes.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                // If MessageDigest throws, the result is the decimal String.hashCode, which
                // differs in length and format from the hex digest, so keys from the two paths
                // never match each other.
                url.hashCode().toString() // Fallback
            }
        }
        
        
        /**
         * Reads a failed push's error body as UserDataPushResponse and returns only its error
         * field. A null or empty body and any parse exception all yield null, which
         * processPendingChanges treats as an unstructured failure and retries with backoff.
         */
        private fun parseErrorBody(errorBodyString: String?): SyncError? {
            return try {
                if (errorBodyString.isNullOrEmpty()) {
                    null
                } else {
                    val response = Gson().fromJson(errorBodyString, UserDataPushResponse::class.java)
                    response?.error
                }
            } catch (e: Exception) {
                Timber.d("UserDataSyncManager: Could not parse error body")
                null
            }
        }
    }

    /**
     * Persistent store of changes the server has not yet acknowledged. queueChange mutates its
     * pendingChanges list directly and then calls persist, while processPendingChanges removes
     * entries only after the server confirms them.
     */
    @JvmField val queue = SyncQueue(context)
    /**
     * Casts to the app's Application subclass; the cast throws ClassCastException if the
     * application object is of any other type.
     */
    private val activationPrefs = (context.applicationContext as ShowBoxApplication).activationPreferences
    /**
     * Network calls run on the IO dispatcher. SupervisorJob keeps one failed child (a debounce,
     * retry or rate-limit wait) from cancelling the other coroutines launched on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Guard that lets only one processPendingChanges run at a time. It is set by compareAndSet on
     * entry and cleared on every exit path, either directly or in the finally block.
     */
    private val syncing = AtomicBoolean(false)
    /**
     * A copy-on-write list, so callbacks can be iterated from IO threads while other threads add
     * or remove listeners without ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArrayList<SyncListener>()
    
    /**
     * Only the debounce job from queueChange is tracked here. Coroutines started by forcePush,
     * scheduleRetry and the rate-limit branch are not stored, so cancelling this job does not stop
     * them.
     */
    private var pendingSyncJob: Job? = null

    /** The pending debounced push, cancelled on logout before the queue is cleared. */
    val job: Job? get() = pendingSyncJob

    /**
     * Exposes the 500 ms debounce constant to other code in the same module.
     */
    internal val debounceMs: Long get() = SYNC_DEBOUNCE_MS
    
    /**
     * Push callbacks are invoked from coroutines on the IO dispatcher; fetch callbacks run in
     * whatever context called fetchAndApplyUserData. Only onActiveElsewhere has a default body, so
     * implementers must override the other four.
     */
    interface SyncListener {
        fun onSyncStarted()
        fun onSyncCompleted()
        fun onSyncFailed()
        fun onDataReceived()

        /**
         * Fired when the server reports ACTIVE_ELSEWHERE and the app routes to
         * ActivationActivity.
         */
        fun onActiveElsewhere(serverMessage: String) {}
    }

    /**
     * Fetch user data from server and apply to local preferences.
     *
     * This is a suspend function so callers can await completion; the fetched
     * data has been applied locally by the time it returns.
     */
    suspend fun fetchAndApplyUserData(): Result<UserDataPayload> {
        val code = activationPrefs.getActivationCode()
        if (code.isNullOrEmpty()) {
            Timber.w("UserDataSyncManager: No activation code, skipping fetch")
            // This returns before any network call, so with no stored code no listener fires.
            return Result.failure(Exception("No activation code"))
        }
        
        // Only the first four characters of the activation code reach the log.
        Timber.d("UserDataSyncManager: Fetching user data for code ${code.take(4)}...")
        
        return try {
            // Every fetch carries the activation code, device id, current session token and app
            // signature, each read fresh at call time, so a token updated elsewhere is picked up
            // on the next call.
            val response = BillingApiClient.api
                .fetchUserData(
                    UserDataFetchRequest(
                        activationCode = code,
                        deviceId = DeviceIdProvider.getDeviceId(context),
                        sessionToken = SessionTokenStore.getInstance(context).getSessionToken(),
                        appSignature = SignatureHash.getSignatureHash(context)
                    )
                )
            
            // isSuccessful covers HTTP 2xx. A 2xx can still carry success=false with an error
            // object, which is handled in the else branch below.
            if (response.isSuccessful) {
                val body = response.body()
                val data = body?.data
                if (body != null && body.success && data != null) {
                    Timber.d("UserDataSyncManager: Fetch successful, applying data...")
                    // Data is written locally before listeners hear onDataReceived, so a listener
                    // can read the new values straight away.
                    applyServerData(data)
                    listeners.forEach { it.onDataReceived() }
                    Result.success(data)
                } else {
                    val error = body?.error
                    Timber.e("UserDataSyncManager: Fetch failed - ${error?.code}: ${error?.message}")
                    // ACTIVE_ELSEWHERE can arrive inside a 2xx body or as HTTP 423 below. Both
                    // paths call showActiveElsewhere and return the same "active_elsewhere"
                    // message, so callers can match on it.
                    if (error?.code == "ACTIVE_ELSEWHERE") {
                        showActiveElsewhere(error.message)
                        Result.failure(Exception("active_elsewhere"))
                    } else if (error?.code == "LEASE_LOST") {
                        // Leave recovery to the heartbeat; this fetch only
                        // reports failure and logs the event.
                        Timber.w("UserDataSyncManager: LEASE_LOST observed — deferring to heartbeat silent recovery (msg=${error.message})")
                        // No listener callback fires for LEASE_LOST, unlike the generic error
                        // branch.
                        Result.failure(Exception("lease_lost"))
                    } else {
                        // onSyncFailed fires only when the body carried an error object. A 2xx
                        // with a null body, or one with no error but missing data, fails without
                        // any callback under the message "Fetch failed".
                        if (error != null) {
                            listeners.forEach { it.onSyncFailed() }
                        }
                        Result.failure(Exception(error?.message ?: "Fetch failed"))
                    }
                }
            } else {
                Timber.e("UserDataSyncManager: HTTP error ${response.code()}")
                // 423 is always routed as ACTIVE_ELSEWHERE, whatever code is inside the body. The
                // body is read only for its message, and if reading or parsing fails, an empty
                // message is passed on.
                if (response.code() == 423) {
                    // Read error body to detect activation lock
                    val msg = runCatching {
                        // errorBody().string() consumes the response stream, so each branch reads
                        // the body at most once.
                        response.errorBody()?.string()?.let {
                            Gson().fromJson(it, UserDataFetchResponse::class.java)
                        }?.error?.message
                    }.getOrNull()
                    showActiveElsewhere(msg.orEmpty())
                    Result.failure(Exception("active_elsewhere"))
                } else if (response.code() == 403) {
                    // LEASE_LOST is handled the same way as in the success branch above.
                    val errorBody = runCatching {
                        // For 403 only a parsed error code of LEASE_LOST changes the result; any
                        // other 403, including an unparseable body, returns "HTTP 403".
                        response.errorBody()?.string()?.let {
                            Gson().fromJson(it, UserDataFetchResponse::class.java)
                        }?.error
                    }.getOrNull()
                    if (errorBody?.code == "LEASE_LOST") {
                        Timber.w("UserDataSyncManager: LEASE_LOST observed — deferring to heartbeat silent recovery (msg=${errorBody?.message})")
                        Result.failure(Exception("lease_lost"))
                    } else {
                        Result.failure(Exception("HTTP ${response.code()}"))
                    }
                } else {
                    // Other non-2xx codes fire no listener callbacks.
                    Result.failure(Exception("HTTP ${response.code()}"))
                }
            }
        } catch (e: Exception) {
            // Any exception from building the request or from the call is returned as a failed
            // Result rather than thrown to the caller.
            Timber.e(e, "UserDataSyncManager: Network error during fetch")
            Result.failure(e)
        }
    }
    
    /**
     * Queue a change for syncing to server.
     * Will be batched and pushed with debounce.
     */
    fun queueChange(change: SyncChange) {
        // This is the live list held by the queue, not a copy, so the removeIf and add calls below
        // change queue state directly.
        val pendingChanges = queue.pendingChanges
        // For the same item:
        //   - pending change with the opposite action → both cancel out, nothing is added
        //   - otherwise → older entries for the item are replaced by the new change
        val changeToAdd: SyncChange? = when (change.type) {
            "vodFavorite" -> {
                // A favorite without a String vodId cannot be matched to earlier entries, so it is
                // appended unchanged.
                val vodId = change.data["vodId"] as? String
                if (vodId == null) {
                    change
                } else {
                    // Any action other than "add" counts as a removal, so its opposite is "add".
                    val opposite = if (change.action == "add") "remove" else "add"
                    // Example: the queue holds a vodFavorite add for id 7 and a remove for 7
                    // arrives. hasOpposite is true, the add is dropped and nothing is queued, so
                    // the server is never told about either. If a second add arrives instead, the
                    // first add is removed and the new one appended.
                    val hasOpposite = pendingChanges.any {
                        it.type == "vodFavorite" && it.data["vodId"] == vodId && it.action == opposite
                    }
                    if (hasOpposite) {
                        // Both branches remove every entry for this vodId regardless of action, so
                        // at most one entry per item stays queued.
                        pendingChanges.removeIf { it.type == "vodFavorite" && it.data["vodId"] == vodId }
                        null
                    } else {
                        pendingChanges.removeIf { it.type == "vodFavorite" && it.data["vodId"] == vodId }
                        change
                    }
                }
            }
            "watchedEpisode" -> {
                // Episodes are keyed by the pair of seriesId and episodeId. Both must be Strings
                // for the cancel-or-replace rule to apply; otherwise the change is appended as is.
                val seriesId = change.data["seriesId"] as? String
                val episodeId = change.data["episodeId"] as? String
                if (seriesId == null || episodeId == null) {
                    change
                } else {
                    // Same rule as favorites. An opposite action for the same series/episode pair
                    // wipes all its entries and queues nothing; a same-direction action replaces
                    // them.
                    val opposite = if (change.action == "add") "remove" else "add"
                    val hasOpposite = pendingChanges.any {
                        it.type == "watchedEpisode" &&
                            it.data["seriesId"] == seriesId &&
                            it.data["episodeId"] == episodeId &&
                            it.action == opposite
                    }
                    if (hasOpposite) {
                        pendingChanges.removeIf {
                            it.type == "watchedEpisode" &&
                                it.data["seriesId"] == seriesId &&
                                it.data["episodeId"] == episodeId
                        }
                        null
                    } else {
                        pendingChanges.removeIf {
                            it.type == "watchedEpisode" &&
                                it.data["seriesId"] == seriesId &&
                                it.data["episodeId"] == episodeId
                        }
                        change
                    }
                }
            }
            "playbackPosition" -> {
                // Last-write-wins: remove all same-hash entries, keep the newest
                val hash = change.data["videoUrlHash"] as? String
                // Without a hash no older entry can be matched, so the change is appended next to
                // any others. Example: positions of 10 s and then 20 s for one hash leave only the
                // 20 s entry.
                if (hash != null) {
                    pendingChanges.removeIf { it.type == "playbackPosition" && it.data["videoUrlHash"] == hash }
                }
                change
            }
            "watchedSeason" -> {
                // Seasons follow the cancel-or-replace rule keyed on the seriesId and seasonId
                // pair.
                val seriesId = change.data["seriesId"] as? String
                val seasonId = change.data["seasonId"] as? String
                if (seriesId == null || seasonId == null) {
                    change
                } else {
                    val opposite = if (change.action == "add") "remove" else "add"
                    val hasOpposite = pendingChanges.any {
                        it.type == "watchedSeason" &&
                            it.data["seriesId"] == seriesId &&
                            it.data["seasonId"] == seasonId &&
                            it.action == opposite
                    }
                    if (hasOpposite) {
                        pendingChanges.removeIf {
                            it.type == "watchedSeason" &&
                                it.data["seriesId"] == seriesId &&
                                it.data["seasonId"] == seasonId
                        }
                        null
                    } else {
                        pendingChanges.removeIf {
                            it.type == "watchedSeason" &&
                                it.data["seriesId"] == seriesId &&
                                it.data["seasonId"] == seasonId
                        }
                        change
                    }
                }
            }
            "settings" -> {
                // Merge into the pending settings change instead of discarding fields.
                val filtered = SettingsFilter.filterSyncableKeys(change.data)
                // When SettingsFilter rejects every key, no entry is added. The debounced push
                // below is still rescheduled.
                if (filtered.isEmpty()) {
                    null // All fields rejected — skip
                } else {
                    // Pending settings entries are folded in queue order, then the new filtered
                    // fields are laid on top, so the newest value wins per key. Example: pending
                    // {a=1, b=2} plus new {b=3} becomes one change {a=1, b=3}.
                    val mergedFields = mutableMapOf<String, Any?>()
                    pendingChanges.filter { it.type == "settings" }.forEach { s ->
                        s.data.forEach { (key, value) -> mergedFields[key] = value }
                    }
                    pendingChanges.removeIf { it.type == "settings" }
                    // The merged change keeps the new change's type, action and timestamp with
                    // only data replaced. Since all older settings entries were removed, at most
                    // one settings entry is ever queued.
                    change.copy(data = mergedFields + filtered)
                }
            }
            "channelFavorite" -> {
                // Channel favorites use the same cancel-or-replace rule as VOD favorites, keyed on
                // channelId.
                val channelId = change.data["channelId"] as? String
                if (channelId == null) {
                    change
                } else {
                    val opposite = if (change.action == "add") "remove" else "add"
                    val hasOpposite = pendingChanges.any {
                        it.type == "channelFavorite" && it.data["channelId"] == channelId && it.action == opposite
                    }
                    if (hasOpposite) {
                        pendingChanges.removeIf { it.type == "channelFavorite" && it.data["channelId"] == channelId }
                        null
                    } else {
                        pendingChanges.removeIf { it.type == "channelFavorite" && it.data["channelId"] == channelId }
                        change
                    }
                }
            }
            else -> change
        }

        // Persisting and queue listeners happen only when something was added. Size is reported
        // first, then a general change notice.
        if (changeToAdd != null) {
            pendingChanges.add(changeToAdd)
            queue.persist()
            Timber.d("SyncQueue: Added ${changeToAdd.type}/${changeToAdd.action} change, queue size: ${pendingChanges.size}")
            queue.listeners.forEach { it.onQueueSizeChanged(pendingChanges.size) }
            queue.listeners.forEach { it.onQueueChanged() }
        }
        
        // Debounced push
        pendingSyncJob?.cancel()
        // The push is rescheduled even when nothing was added. Example: calls at 0, 300 and 600 ms
        // cancel the first two jobs, and only the third pushes, at 1100 ms.
        pendingSyncJob = scope.launch {
            delay(SYNC_DEBOUNCE_MS)
            processPendingChanges()
        }
    }
    
    /** The name the sync listeners use for [queueChange]. */
    fun enqueueChange(change: SyncChange) = queueChange(change)

    /**
     * Push pending changes immediately.
     */
    fun forcePush() {
        // Cancelling the debounce avoids a second push shortly after this one; the new coroutine
        // is not stored in pendingSyncJob. If a push is already running, processPendingChanges
        // returns false at once through the syncing flag.
        pendingSyncJob?.cancel()
        scope.launch {
            processPendingChanges()
        }
    }

    /**
     * Show the ActivationActivity with "active elsewhere" dialog.
     * Suppressed while within ACTIVE_ELSEWHERE_DEDUP_MS of lastActiveElsewhereMillis.
     */
    private fun showActiveElsewhere(serverMessage: String) {
        // elapsedRealtime is monotonic and keeps counting during sleep, so the window is not
        // shifted by wall-clock changes.
        val now = SystemClock.elapsedRealtime()
        // Within 40 s of the last bounce (lastActiveElsewhereMillis) a repeated bounce is skipped.
        if (lastActiveElsewhereMillis != 0L && now - lastActiveElsewhereMillis < ACTIVE_ELSEWHERE_DEDUP_MS) {
            Log.w("ShowBoxActivation", "userdata_active_elsewhere_suppressed_cdc_window")
            return
        }
        Log.w("ShowBoxActivation", "userdata_active_elsewhere_bounce")
        // The time is recorded before listeners run and the activity starts, so a later call that
        // reads the new value falls inside the window.
        lastActiveElsewhereMillis = now

        Timber.w("UserDataSyncManager: Shape B ACTIVE_ELSEWHERE — routing to ActivationActivity")
        // Listeners are told before ActivationActivity is launched.
        listeners.forEach { it.onActiveElsewhere(serverMessage) }

        val intent = Intent(context, ActivationActivity::class.java).apply {
            // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
            // finishes the existing task, so the activation screen replaces everything the user
            // had open.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("extra_show_active_elsewhere", true)
            putExtra("extra_active_elsewhere_message", serverMessage)
            // A fixed 90 seconds is passed as the retry-after extra; it is not taken from the
            // server response.
            putExtra("extra_active_elsewhere_retry_after_sec", 90)
        }
        context.startActivity(intent)
    }

    /**
     * Process pending sync queue.
     * Sends in batches of at most 100 changes.
     */
    internal suspend fun processPendingChanges(): Boolean {
        // Returns false, not true, when another push is already running, so the result alone does
        // not tell this case apart from a failure.
        if (!syncing.compareAndSet(false, true)) {
            Timber.d("UserDataSyncManager: Already syncing, skipping")
            return false
        }
        
        // An empty queue counts as success and fires no listener callbacks.
        if (!queue.hasPending()) {
            Timber.d("UserDataSyncManager: No pending changes")
            syncing.set(false)
            return true
        }
        
        val code = activationPrefs.getActivationCode()
        if (code.isNullOrEmpty()) {
            Timber.w("UserDataSyncManager: No activation code, cannot push")
            syncing.set(false)
            return false
        }
        
        // onSyncStarted fires only once a push will actually be attempted.
        listeners.forEach { it.onSyncStarted() }
        
        try {
            // A snapshot copy. Changes queued while this push runs are not in any batch and stay
            // in the queue, since only the confirmed changes are removed afterwards.
            val allChanges = queue.pendingChanges.toList()
            // Example: 250 pending changes become batches of 100, 100 and 50, sent in order. A
            // failure on batch two returns before batch three is sent.
            val batches = allChanges.chunked(100)
            val processedChanges = mutableListOf<SyncChange>()
            
            Timber.d("UserDataSyncManager: Pushing ${allChanges.size} changes in ${batches.size} batch(es)...")
            
            for ((batchIndex, batch) in batches.withIndex()) {
                Timber.d("UserDataSyncManager: Pushing batch ${batchIndex + 1}/${batches.size} (${batch.size} changes)")
                
                val response = BillingApiClient.api
                    .pushUserData(
                        UserDataPushRequest(
                            activationCode = code,
                            deviceId = DeviceIdProvider.getDeviceId(context),
                            sessionToken = SessionTokenStore.getInstance(context).getSessionToken(),
                            changes = batch,
                            appSignature = SignatureHash.getSignatureHash(context)
                        )
                    )
                
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        // Check per-change results to avoid clearing failed changes
                        val results = body.data?.results
                        // Results are matched to changes by index and used only when the counts
                        // agree. Failed entries are left out of processedChanges and so stay
                        // queued. Example: a batch of 3 with results [ok, fail, ok] processes
                        // changes 0 and 2.
                        if (results != null && results.size == batch.size) {
                            for (i in batch.indices) {
                                if (results[i].success) {
                                    processedChanges.add(batch[i])
                                } else {
                                    Timber.w("UserDataSyncManager: Change $i failed: ${results[i].error} (${batch[i].type}/${batch[i].action})")
                                }
                            }
                        } else {
                            // No per-change results — assume all succeeded
                            processedChanges.addAll(batch)
                        }
                    } else {
                        // A 2xx with success=false ends the whole push. Its error goes to
                        // handlePushError for the retry decision, and only changes confirmed by
                        // earlier batches are removed.
                        val error = body?.error
                        handlePushError(error)
                        listeners.forEach { it.onSyncCompleted() }
                        // Remove what we've already processed in previous batches
                        if (processedChanges.isNotEmpty()) {
                            // Removing changes confirmed by earlier batches keeps them from being
                            // sent again; this batch and later ones stay queued.
                            queue.removeChanges(processedChanges)
                        }
                        return false
                    }
                } else {
                    // HTTP error — parse the structured error body if present
                    val errorBody = parseErrorBody(response.errorBody()?.string())
                    // A structured error body goes through the same handling as success=false. An
                    // absent or unreadable body is treated as transient: the retry count goes up
                    // and backoff is scheduled.
                    if (errorBody != null) {
                        handlePushError(errorBody)
                    } else {
                        queue.incrementRetryCount()
                        scheduleRetry()
                    }
                    // onSyncCompleted also fires on failure paths. onSyncFailed fires only inside
                    // handlePushError, and only for a non-null error.
                    listeners.forEach { it.onSyncCompleted() }
                    if (processedChanges.isNotEmpty()) {
                        queue.removeChanges(processedChanges)
                    }
                    return false
                }
            }
            
            // Remove all successfully processed changes from queue
            if (processedChanges.isNotEmpty()) {
                // Entries are removed only after every batch has been sent, so a crash during the
                // loop leaves all of them persisted for the next push.
                queue.removeChanges(processedChanges)
            }
            
            // Check if any changes remain (partial failure)
            if (queue.hasPending()) {
                // Entries remain here when some per-change results failed or when new changes were
                // queued during the push; both cases count as a retry.
                Timber.w("UserDataSyncManager: ${queue.pendingChanges.size} changes failed, retained in queue")
                queue.incrementRetryCount()
                scheduleRetry()
                listeners.forEach { it.onSyncCompleted() }
                return false
            }
            
            // A fully drained queue resets retry_count to 0 directly in the queue's preferences,
            // so later failures count from zero again.
            queue.prefs.edit().putInt("retry_count", 0).apply()
            listeners.forEach { it.onSyncCompleted() }
            return true
            
        } catch (e: Exception) {
            // Exceptions from any batch land here. Changes confirmed by earlier batches are not
            // removed on this path, so they stay queued and are sent again on the next push.
            Timber.e(e, "UserDataSyncManager: Network error during push")
            queue.incrementRetryCount()
            scheduleRetry()
            listeners.forEach { it.onSyncCompleted() }
            return false
        } finally {
            // Runs on every exit after the compareAndSet succeeded, including the early returns
            // inside the loop. The early returns before try clear the flag themselves.
            syncing.set(false)
        }
    }

    /**
     * Apply server data to local preferences.
     * Called after successful fetch.
     */
    private fun applyServerData(data: UserDataPayload) {
        // Apply settings (suppress automatic queuing to prevent sync loop)
        data.settings?.let { serverSettings ->
            // Validate all individual settings fields before saving
            val rejectedKeys = mutableListOf<String>()
            val clampedKeys = mutableListOf<String>()
            // copy replaces only the listed fields, so autoPlayNext and resumePlayback pass
            // through unchecked. Option fields go through SettingsOptions.validateOption, which is
            // given rejectedKeys to record rejections. Numeric fields are clamped: tvBufferMs 500
            // becomes 1500, vodBufferMs 25000 becomes 20000, and audioSyncDelayMs -1500 becomes
            // -1000, each changed key being added to clampedKeys. Null numbers stay null.
            val sanitizedSettings = serverSettings.copy(
                subtitleSize = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.subtitleSize,
                    SettingsOptions.allowedFontSizes,
                    "subtitleSize"
                ),
                subtitleColor = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.subtitleColor,
                    SettingsOptions.allowedFontColors,
                    "subtitleColor"
                ),
                subtitleBackground = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.subtitleBackground,
                    SettingsOptions.allowedBackgrounds,
                    "subtitleBackground"
                ),
                subtitleBackgroundColor = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.subtitleBackgroundColor,
                    SettingsOptions.allowedEdgeStyles,
                    "subtitleBackgroundColor"
                ),
                defaultAudioLanguage = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.defaultAudioLanguage,
                    SettingsOptions.allowedAudioLanguages,
                    "defaultAudioLanguage"
                ),
                defaultSubtitleLanguage = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.defaultSubtitleLanguage,
                    SettingsOptions.allowedSubtitleLanguages,
                    "defaultSubtitleLanguage"
                ),
                tvBufferMs = serverSettings.tvBufferMs?.let { ms ->
                    ms.coerceIn(1500, 10000)
                        .also { if (it != ms) clampedKeys.add("tvBufferMs") }
                },
                vodBufferMs = serverSettings.vodBufferMs?.let { ms ->
                    ms.coerceIn(5000, 20000)
                        .also { if (it != ms) clampedKeys.add("vodBufferMs") }
                },
                videoDecoder = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.videoDecoder,
                    SettingsOptions.allowedDecoderModes,
                    "videoDecoder"
                ),
                audioSyncDelayMs = serverSettings.audioSyncDelayMs?.let { ms ->
                    ms.coerceIn(-1000, 1000)
                        .also { if (it != ms) clampedKeys.add("audioSyncDelayMs") }
                },
                vodViewMode = SettingsOptions.validateOption(
                    rejectedKeys,
                    serverSettings.vodViewMode,
                    SettingsOptions.allowedLayouts,
                    "vodViewMode"
                )
            )
            // Rejected keys are only logged; unlike clamped values, nothing is sent back to the
            // server for them.
            if (rejectedKeys.isNotEmpty()) {
                Log.w(
                    "ShowBoxSync",
                    "settings_field_rejected keys=" + rejectedKeys.joinToString(",")
                )
            }

            val settingsPreferences = SettingsPreferences(context)
            // The shared flag is set before any write and cleared in finally, so it cannot stay
            // true if a setter throws.
            SettingsPreferences.applyingFromServer = true
            try {
                // Each field is written only when non-null, so a partial server payload leaves the
                // other local settings as they were.
                sanitizedSettings.subtitleSize?.let { settingsPreferences.subtitleSize = it }
                sanitizedSettings.subtitleColor?.let { settingsPreferences.subtitleColor = it }
                sanitizedSettings.subtitleBackground?.let { settingsPreferences.subtitleBackground = it }
                sanitizedSettings.subtitleBackgroundColor?.let { settingsPreferences.subtitleBackgroundColor = it }
                sanitizedSettings.defaultAudioLanguage?.let { settingsPreferences.defaultAudioLanguage = it }
                sanitizedSettings.defaultSubtitleLanguage?.let { settingsPreferences.defaultSubtitleLanguage = it }
                sanitizedSettings.autoPlayNext?.let { settingsPreferences.autoPlayNext = it }
                sanitizedSettings.resumePlayback?.let { settingsPreferences.resumePlayback = it }
                sanitizedSettings.tvBufferMs?.let { settingsPreferences.tvBufferMs = it }
                sanitizedSettings.vodBufferMs?.let { settingsPreferences.vodBufferMs = it }
                sanitizedSettings.videoDecoder?.let { settingsPreferences.videoDecoder = it }
                sanitizedSettings.audioSyncDelayMs?.let { settingsPreferences.audioSyncDelayMs = it }
                sanitizedSettings.vodViewMode?.let { settingsPreferences.vodViewMode = it }
            } finally {
                SettingsPreferences.applyingFromServer = false
            }

            // Queue clamped values back to the server
            if (clampedKeys.isNotEmpty()) {
                // The map holds only the clamped keys and their in-range values, for example
                // {tvBufferMs=1500}. It is queued after applyingFromServer is reset, so it goes
                // through normal settings merging and the debounced push, and the server ends up
                // with the corrected value.
                val clampedValues = clampedKeys.mapNotNull { key ->
                    when (key) {
                        "tvBufferMs" -> key to sanitizedSettings.tvBufferMs
                        "vodBufferMs" -> key to sanitizedSettings.vodBufferMs
                        "audioSyncDelayMs" -> key to sanitizedSettings.audioSyncDelayMs
                        else -> null
                    }
                }.toMap()
                // The change is stamped with wall-clock time, not elapsedRealtime.
                queueChange(SyncChange("settings", "set", clampedValues, System.currentTimeMillis()))
            }
            Timber.d("UserDataSyncManager: Applied settings from server")
        }
        
        // Apply playback positions
        data.playbackPositions?.let { positions ->
            val positionManager = PlaybackPositionManager(context)
            // runBlocking holds the calling thread until each save finishes, one position at a
            // time. A missing duration is stored as 0.
            positions.forEach { pos ->
                runBlocking {
                    positionManager.savePositionImmediateWithHash(
                        videoUrlHash = pos.videoUrlHash,
                        videoUrlRaw = pos.videoUrl,
                        positionMs = pos.positionMs,
                        durationMs = pos.durationMs ?: 0L,
                        timestamp = pos.savedAt,
                        title = pos.title
                    )
                }
            }
            Timber.d("UserDataSyncManager: Applied ${positions.size} playback positions")
        }
        
        // Apply VOD favorites
        // Uses the manager's lock with the silent flag set to avoid re-queuing data the server already has
        data.vodFavorites?.let { serverFavorites ->
            val favoritesManager = FavoritesManager(context)
            // Server items are converted before the lock is taken, keeping the locked section to
            // the cache swap.
            val items = serverFavorites.map { it.toFavoriteItem() }
            // Synchronize on manager's lock to prevent lost updates from concurrent reads/writes
            synchronized(FavoritesManager.lock) {
                // Set silent flag BEFORE updating cache to prevent onChanged callback from queuing
                FavoritesManager.silent = true
                try {
                    // The whole cached list is replaced, not merged, so local favorites missing
                    // from the server payload are dropped.
                    FavoritesManager.cachedFavorites = items
                    Timber.d("FavoritesManager: Replaced all favorites with ${items.size} server items")
                } finally {
                    // Reset silent flag after cache update
                    FavoritesManager.silent = false
                }
            }
            // Persist to disk in the background
            FavoritesManager.ioExecutor.submit(Runnable { favoritesManager.persistSilent(items) })
            // Persisting is submitted to the FavoritesManager executor after the lock is released,
            // so this method can return before the disk write completes.
            Timber.d("UserDataSyncManager: Applied ${serverFavorites.size} VOD favorites")
        }
        
        // Apply channel favorites
        data.channelFavorites?.let { channelIds ->
            val channelManager = ChannelFavoritesManager(context)
            // Duplicate channel ids collapse into one when converted to a set.
            val ids = channelIds.toSet()
            // replaceAllFavorites replaces the whole set and blocks this thread until it finishes.
            runBlocking { channelManager.replaceAllFavorites(ids) }
            Timber.d("UserDataSyncManager: Applied ${channelIds.size} channel favorites")
        }

        // Apply watched episodes
        data.watchedEpisodes?.let { serverEpisodes ->
            val episodesManager = WatchedEpisodesManager(context)
            // Watched episodes are replaced wholesale with the server list; local entries not in
            // it are not kept.
            val episodes = serverEpisodes.map { it.toWatchedEpisode() }
            runBlocking { episodesManager.replaceAllWatched(episodes) }
            Timber.d("UserDataSyncManager: Applied ${serverEpisodes.size} watched episodes")
        }

        // Apply watched seasons
        data.watchedSeasons?.let { seasons ->
            val episodesManager = WatchedEpisodesManager(context)
            // Season ids are deduplicated into a set and replace the stored watched seasons, while
            // the thread blocks.
            val seasonIds = seasons.toSet()
            runBlocking { episodesManager.replaceWatchedSeasons(seasonIds) }
            Timber.d("UserDataSyncManager: Applied ${seasons.size} watched seasons")
        }

        Timber.d("UserDataSyncManager: Server data applied successfully")
    }

    /**
     * Schedule a retry using the queue's retry delay.
     */
    private fun scheduleRetry() {
        // A null delay from getRetryDelay means no more retries are allowed. In that case nothing
        // is scheduled and the changes stay persisted in the queue.
        val delayMs = queue.getRetryDelay()
        if (delayMs != null) {
            Timber.d("UserDataSyncManager: Scheduling retry in ${delayMs}ms")
            scope.launch {
                // After the wait, the retry runs only if retry_count is still below 6 and, when
                // last_sync_attempt is set, at least the current retry delay has passed since
                // then. Example: with a 4000 ms delay and a last attempt 3000 ms ago, the
                // coroutine ends without pushing.
                delay(delayMs)
                // Re-check retry state before executing
                if (queue.prefs.getInt("retry_count", 0) < 6) {
                    // Also check we're still in the backoff window
                    val lastAttempt = queue.prefs.getLong("last_sync_attempt", 0L)
                    if (lastAttempt != 0L) {
                        // If retries have run out during the wait, the coroutine ends without
                        // pushing.
                        val retryDelay = queue.getRetryDelay() ?: return@launch
                        if (System.currentTimeMillis() - lastAttempt < retryDelay) {
                            return@launch
                        }
                    }
                    // Retry coroutines are not tracked, so several may be pending at once; any
                    // that overlap a running push are turned away by the syncing flag.
                    processPendingChanges()
                }
            }
        } else {
            Timber.w("UserDataSyncManager: Max retries exceeded, changes queued for next app launch")
        }
    }

    /**
     * Handle structured push errors to determine retry behavior.
     * @param error The server error payload, or null for generic/unknown errors
     */
    private fun handlePushError(error: SyncError?) {
        // Null error = generic error without structured payload, retry with backoff
        if (error == null) {
            // Null errors fire no listener callback here, unlike the structured path below.
            queue.incrementRetryCount()
            scheduleRetry()
            return
        }

        Timber.e("UserDataSyncManager: Push error - ${error.code}: ${error.message}")
        // onSyncFailed fires for every structured error before the per-code decision, including
        // codes that will be retried.
        listeners.forEach { it.onSyncFailed() }

        // The three account codes leave the queue and retry count as they are and schedule
        // nothing. Changes wait until queueChange or forcePush starts another push.
        when (error.code) {
            "SUBSCRIPTION_EXPIRED" -> {
                // Don't retry - subscription has expired
                Timber.w("UserDataSyncManager: Auth error, not retrying")
            }
            "INVALID_ACTIVATION_CODE" -> {
                // Don't retry - invalid code
                Timber.w("UserDataSyncManager: Auth error, not retrying")
            }
            "ACCOUNT_BLOCKED" -> {
                // Don't retry - user is blocked
                Timber.w("UserDataSyncManager: Auth error, not retrying")
            }
            "RATE_LIMIT_EXCEEDED" -> {
                // retryAfter is an absolute timestamp in milliseconds
                val retryAfterMs = error.retryAfter
                // Example: retryAfter 5000 ms in the future gives one push after about 5000 ms,
                // with no retry-count increment. A missing or past retryAfter falls back to normal
                // backoff. The clock is read twice, so waitMs can be a few ms below the gap just
                // checked.
                if (retryAfterMs != null && retryAfterMs > System.currentTimeMillis()) {
                    val waitMs = retryAfterMs - System.currentTimeMillis()
                    scope.launch {
                        delay(waitMs)
                        processPendingChanges()
                    }
                    return
                }
                queue.incrementRetryCount()
                scheduleRetry()
            }
            "TOO_MANY_CHANGES" -> {
                // Should not happen if we batch correctly, but handle gracefully
                // Re-chunk and try again
                Timber.w("UserDataSyncManager: TOO_MANY_CHANGES, will re-chunk on next push")
                // Handled like a generic error: the count goes up and backoff is scheduled. The
                // next push splits the queue into batches of 100 again.
                queue.incrementRetryCount()
                scheduleRetry()
            }
            "INVALID_REQUEST" -> {
                // Malformed request — don't retry, it would loop forever
                Timber.e("UserDataSyncManager: INVALID_REQUEST — clearing queue to prevent retry loop")
                // Clearing discards every pending change, including changes that were never in the
                // rejected batch.
                queue.clear()
            }
            else -> {
                // Unknown/server errors — retry with backoff
                // since the client can't know if these are transient
                queue.incrementRetryCount()
                // Unrecognized codes use the same backoff path as a null error, but onSyncFailed
                // has already fired above.
                scheduleRetry()
            }
        }
    }
}

/*
 * Keeps one process-wide cache of live-TV genres and channels, fetched from the server with the
 * session token. All state sits in the companion object, so every ChannelRepository instance and
 * the ChannelCache helpers read and write the same lists. fetchGenres and fetchSnapshotData each
 * fill their own part of the cache. loadSessionSnapshot runs both at once under a mutex and
 * freezes the result as a session snapshot, while preloadChannelData and refreshChannels are
 * guarded entry points onto those loads. getPlaybackLink turns a channel's command into a playable
 * URL, passing direct http(s) URLs through and asking the server otherwise.
 */
package app.auth

import android.os.SystemClock
import app.api.ApiClient
import logging.AppLogger
import app.session.SessionManager
import com.elrenix.mobile.data.models.Channel
import com.elrenix.mobile.data.models.ChannelGenre
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.elrenix.mobile.api.getGenres
import com.elrenix.mobile.api.getTvChannels

/**
 * Instances hold only the session manager used for tokens; everything they load lands in the
 * shared companion state.
 */
class ChannelRepository(
    private val sessionManager: SessionManager
) {
    companion object {
        /**
         * Keeps refreshChannels to one run at a time; it is taken with compareAndSet and released
         * in that method's finally block.
         */
        private val refreshing = AtomicBoolean(false)
        /**
         * Serializes loadSessionSnapshot so concurrent callers share one fetch instead of each
         * building a snapshot.
         */
        private val mutex = Mutex()
        /**
         * Frozen genres, grouped channels and channel ids from a successful load; only
         * loadSessionSnapshot replaces it and clearCache drops it.
         */
        @Volatile private var snapshot: ChannelCache.SessionSnapshot? = null
        /**
         * Set by fetchSnapshotData to whether its last successful fetch returned any channels,
         * independent of whether snapshot is set.
         */
        @Volatile private var snapshotValid = false
        /**
         * Holds the last fetched genre list without the '*' entry; written by fetchGenres and read
         * back through cachedGenres.
         */
        @JvmField @Volatile var genres: List<ChannelGenre>? = null
        @Volatile private var channels: List<Channel>? = null
        /**
         * Channels keyed by genreId, rebuilt with groupBy on each successful channel fetch.
         */
        @Volatile private var channelsByGenre: Map<String, List<Channel>>? = null
        /**
         * Lets preloadChannelData return at once when called while another preload is running.
         */
        @Volatile private var preloading: Boolean = false
        @Volatile private var loadedAt: Long = 0L
        @Volatile private var genresLoaded: Boolean = false
        /**
         * Read by refreshChannels for its 30-second throttle; resetting it to zero lets the next
         * refresh through unless the device booted under 30 seconds ago.
         */
        @Volatile var lastRefreshAt: Long = 0L

        /** The cached lists as the live-TV screen reads them. */
        val cachedGenres: List<ChannelGenre>? get() = genres
        val cachedChannels: List<Channel>? get() = channels

        /** Set when playback found the genre list stale; the next screen load refetches it. */
        @JvmField @Volatile var genresInvalidated: Boolean = false

        /** Set when a live stream failed to play. */
        @JvmField @Volatile var hadStreamError: Boolean = false

        /** True when the cached lists must be fetched again ([genresInvalidated] or no snapshot). */
        val isInvalidated: Boolean get() = genresInvalidated || !snapshotValid

        /** A refresh the screen should run on its next resume; null when none is pending. */
        @Volatile var pendingRefreshRequest: RefreshRequest? = null

        /** The channel was in the session snapshot but is gone from the current lineup. */
        fun isChannelRemoved(channelId: String): Boolean = ChannelCache.isChannelCached(channelId)

        /** True once this session's snapshot was captured. */
        val hasSnapshot: Boolean get() = snapshot != null
    }

    /** A pending refresh of one playlist. */
    data class RefreshRequest(val playlistId: String?)
    
    object ChannelCache {
        data class SessionSnapshot(
            val genres: List<ChannelGenre>,
            val byGenre: Map<String, List<Channel>>,
            val ids: Set<String>
        )

        @JvmStatic
        fun clearCache() {
            /**
             * Drops every cached list, timestamp and the snapshot so the next load fetches from
             * the server; genresInvalidated, hadStreamError, pendingRefreshRequest and preloading
             * keep their values.
             */
            genres = null
            channels = null
            channelsByGenre = null
            loadedAt = 0
            lastRefreshAt = 0
            genresLoaded = false
            snapshot = null
            snapshotValid = false
            AppLogger.d("ChannelRepository: Cache cleared")
        }
        
        @JvmStatic
        fun getStreamCommand(channelId: String): String? {
            // Searches only the current channel list, so this gives null before any channel fetch
            // or after clearCache; an empty streamCmd also gives null.
            val channel = channels?.firstOrNull { it.id == channelId }
            return channel?.streamCmd?.takeIf { it.isNotEmpty() }
        }
        
        // True when the channel was in the session snapshot but is missing from the current channel list
        @JvmStatic
        fun isChannelCached(channelId: String): Boolean {
            // Without a valid latest fetch there is nothing to compare against, so no channel
            // counts as removed.
            if (!snapshotValid) return false
            val cachedNow = channels ?: return false
            val snap = snapshot ?: return false
            // A current list under 90% of the snapshot size is treated as incomplete rather than
            // as many removals: with 200 snapshot ids the cut-off is 180, so a 170-channel list
            // reports nothing removed while a 190-channel list can.
            if (cachedNow.size < (snap.ids.size * 0.9)) return false
            // True only for an id the snapshot had and the current list lacks; ids added after the
            // snapshot give false.
            return channelId in snap.ids && cachedNow.none { it.id == channelId }
        }
    }
    
    /**
     * On success replaces the cached channels, their genre grouping and both timestamps, but
     * leaves the snapshot alone, so isChannelCached then compares the snapshot against this newer
     * list. A missing token, an HTTP error or any exception comes back as a failure without
     * touching the cache.
     */
    suspend fun fetchSnapshotData(): Result<List<Channel>> = withContext(Dispatchers.IO) {
        try {
            val token = sessionManager.getToken() ?: return@withContext Result.failure(Exception("No token"))
            val api = ApiClient.apiService
            val response = api.getTvChannels(
                type = "itv",
                action = "get_all_channels",
                macAddress = ApiClient.getMacAddress(),
                rawToken = token,
                p = 0,
                limit = 1,
                post = 0,
                sortby = "number",
                authHeader = "Bearer $token",
            )
            if (response.isSuccessful) {
                val channels = response.body()?.js?.data.orEmpty()
                AppLogger.getInstance().info("ChannelRepository: Fetched ${channels.size} channels")
                ChannelRepository.channels = channels
                ChannelRepository.channelsByGenre = channels.groupBy { it.genreId }
                ChannelRepository.loadedAt = SystemClock.elapsedRealtime()
                ChannelRepository.lastRefreshAt = ChannelRepository.loadedAt
                ChannelRepository.genresLoaded = false
                // An empty reply marks the cache invalid, so isInvalidated turns true and
                // isChannelCached reports nothing removed.
                ChannelRepository.snapshotValid = channels.isNotEmpty()
                Result.success(channels)
            } else {
                val errorBody = response.errorBody()?.string()
                AppLogger.getInstance().warning("ChannelRepository: Failed to fetch channels: $errorBody")
                Result.failure(Exception("Failed to fetch channels: $errorBody"))
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "ChannelRepository: Error fetching channels")
            Result.failure(e)
        }
    }
    
    /**
     * Stores the filtered list in the shared genres field on success; any failure leaves the
     * previous list in place.
     */
    suspend fun fetchGenres(): Result<List<ChannelGenre>> {
        return withContext(Dispatchers.IO) {
            try {
                val token = sessionManager.getToken()
                    ?: return@withContext Result.failure(Exception("No token"))
                
                val response = ApiClient.Instance.apiService().getGenres(authorization = "Bearer $token")
                
                if (response.isSuccessful) {
                    val allGenres = response.body()?.js ?: emptyList()
                    // Filter out the "All" genre (id="*")
                    val filteredGenres = allGenres.filter { it.id != "*" }
                    AppLogger.d("ChannelRepository: Fetched ${allGenres.size} genres, filtered to ${filteredGenres.size} (removed 'All' genre with id='*')")
                    
                    // Update static cache
                    genres = filteredGenres
                    
                    Result.success(filteredGenres)
                } else {
                    val error = response.errorBody()?.string()
                    AppLogger.e("ChannelRepository: Failed to fetch genres: $error")
                    Result.failure(Exception("Failed to fetch genres: $error"))
                }
            } catch (e: Exception) {
                AppLogger.e(e, "ChannelRepository: Error fetching genres")
                Result.failure(e)
            }
        }
    }
    
    suspend fun getPlaybackLink(cmd: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                AppLogger.d("ChannelRepository: Processing playback for cmd='$cmd'")
                
                // If cmd is already a stream URL, return it directly
                if (cmd.startsWith("http://") || cmd.startsWith("https://")) {
                    AppLogger.d("ChannelRepository: Using direct stream URL from cmd field (no create_link needed for TV)")
                    return@withContext Result.success(cmd)
                }
                
                // If not a direct URL, try create_link as fallback
                val token = sessionManager.getToken()
                    ?: return@withContext Result.failure(Exception("No token"))
                
                AppLogger.d("ChannelRepository: cmd is not a direct URL, falling back to create_link API")
                
                val response = ApiClient.Instance.apiService().getTvLink(
                    "itv",
                    "create_link",
                    cmd,
                    "undefined",
                    0,
                    "1-xml",
                    "Bearer $token"
                )
                
                if (response.isSuccessful) {
                    val linkData = response.body()
                    val error = linkData?.js?.error
                    val playUrl = linkData?.js?.cmd
                    
                    // A non-null error field fails the call even when the reply also carries a
                    // URL.
                    if (error != null) {
                        AppLogger.e("ChannelRepository: API returned error: $error")
                        return@withContext Result.failure(Exception("Link error: $error"))
                    }
                    
                    // A missing or empty cmd is a failure too, so success from this branch always
                    // carries a non-empty URL.
                    if (!playUrl.isNullOrEmpty()) {
                        AppLogger.d("ChannelRepository: Got playback link from API")
                        Result.success(playUrl)
                    } else {
                        AppLogger.e("ChannelRepository: Empty playback URL")
                        Result.failure(Exception("Empty playback URL"))
                    }
                } else {
                    val error = response.errorBody()?.string()
                    AppLogger.e("ChannelRepository: Failed to get playback link: $error")
                    // The error body goes only to the log; the returned exception carries a fixed
                    // message.
                    Result.failure(Exception("Failed to get playback link"))
                }
            } catch (e: Exception) {
                AppLogger.e(e, "ChannelRepository: Error getting playback link")
                Result.failure(e)
            }
        }
    }
    
    /**
     * Returns true when a snapshot exists afterwards. The unlocked check is a fast path, and it
     * repeats under the mutex because another caller may have built the snapshot while this one
     * waited. With forceFresh both checks are skipped and the data is fetched again.
     */
    suspend fun loadSessionSnapshot(forceFresh: Boolean = false): Boolean {
        if (!forceFresh && snapshot != null) return true
        return mutex.withLock {
            if (!forceFresh && snapshot != null) return@withLock true
            // Genres and channels load in parallel; each fetch catches its exceptions into a
            // Result, so both awaits complete with a value.
            val (genresResult, channelsResult) = coroutineScope {
                val g = async { fetchGenres() }
                val c = async { fetchSnapshotData() }
                g.await() to c.await()
            }
            val genres = genresResult.getOrNull()
            val channels = channelsResult.getOrNull()
            // Without channels the previous snapshot stays, so a forced reload that fails still
            // returns true when an older snapshot is kept.
            if (channels.isNullOrEmpty()) {
                android.util.Log.w("ChannelRepository", "session_snapshot_kept_prev force=$forceFresh")
                return@withLock snapshot != null
            }
            // A failed genre fetch still yields a snapshot, just with an empty genre list.
            val genreList = genres ?: emptyList()
            // The map is normally the one the successful channel fetch just stored; the fallback
            // groups the channels by genreId in list order.
            val byGenre = channelsByGenre ?: LinkedHashMap<String, MutableList<Channel>>().also { map ->
                channels.forEach { ch -> map.getOrPut(ch.genreId) { mutableListOf() }.add(ch) }
            }
            snapshot = ChannelCache.SessionSnapshot(
                genres = genreList,
                byGenre = byGenre,
                ids = channels.mapTo(HashSet()) { it.id }
            )
            android.util.Log.w("ChannelRepository", "session_snapshot_captured force=$forceFresh channels=${channels.size} genres=${genres?.size ?: 0}")
            true
        }
    }

    /**
     * Unless forced, returns at once while a preload runs or when both genres and channels are
     * cached; otherwise it hands the same force flag to loadSessionSnapshot.
     */
    suspend fun preloadChannelData(forceReload: Boolean = false) {
        val forceFresh = forceReload
        // If not forceFresh, check if already loading or already cached
        if (!forceFresh && (preloading || (genres != null && channels != null))) {
            AppLogger.d("ChannelRepository: Skipping preload (already loading or cached)")
            return
        }
        
        preloading = true
        AppLogger.d("ChannelRepository: Starting channel preload (forceFresh=$forceFresh)...")
        
        try {
            // Use loadSessionSnapshot which handles forceFresh
            loadSessionSnapshot(forceFresh)
        } finally {
            // Cleared in finally so a failed or cancelled load does not block later preloads.
            preloading = false
        }
    }

    /** Refetches the genres in [scope] (playback marks them stale); the stale flag clears once they load. */
    fun loadGenres(scope: CoroutineScope): Job = scope.launch {
        fetchGenres().onSuccess { genresInvalidated = false }
    }

    /**
     * Refetches channels only and returns whether that fetch succeeded. Without force it returns
     * false within 30 seconds of the last successful fetch: after a fetch at 100000 ms, calls are
     * refused until 130000 ms. A call made while another refresh runs also returns false rather
     * than waiting.
     */
    suspend fun refreshChannels(force: Boolean = false): Boolean {
        if (!force && SystemClock.elapsedRealtime() - lastRefreshAt < 30_000L) return false
        if (!refreshing.compareAndSet(false, true)) return false
        try {
            val result = fetchSnapshotData()
            return result.isSuccess
        } finally {
            // Released in finally so a failing fetch does not block every later refresh.
            refreshing.set(false)
        }
    }
}

package app.repository

import android.util.Log
import app.api.BillingApiClient
import logging.AppLogger
import app.session.ActivationPreferences
import app.session.RatingCache
import com.elrenix.mobile.data.models.EnrichedRating
import com.elrenix.mobile.data.models.RatingsRequest
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Singleton repository for fetching enriched ratings from the billing server.
 *
 * Features:
 * - Two-tier caching: in-memory LruCache + disk files
 * - Batch fetching for multiple VOD items (up to 50 at a time)
 * - 30-minute suppression after errors (401/403/404)
 */
object RatingRepository {

    @Volatile var ratingCache: RatingCache? = null
    @Volatile var portalConfig: ActivationPreferences? = null
    @Volatile var deviceId: String = ""

    /** The same object under the name Java callers use. */
    @JvmField
    val instance: RatingRepository = this

    /** Set at start; hands the app signature to the batch requests. */
    @Volatile
    var api: app.session.RatingApi? = null
        set(value) {
            field = value
            if (value != null) deviceId = value.appSignature
        }

    /** [portalConfig] and [ratingCache] under the names the application start sets. */
    var preferences: ActivationPreferences?
        get() = portalConfig
        set(value) {
            portalConfig = value
        }

    var cache: RatingCache?
        get() = ratingCache
        set(value) {
            ratingCache = value
        }

    /** Timestamp (epoch millis) until which fetching is suppressed after an error */
    @Volatile private var suppressedUntil: Long = 0

    /** True once the rating enrichment service has responded at least once */
    @Volatile var enrichmentActive = false
        private set

    /**
     * Look up a cached rating synchronously by vodId from the in-memory cache.
     * Returns null on a cache miss or an expired entry.
     */
    @JvmStatic
    fun getCachedRating(vodId: String): EnrichedRating? {
        // This reads memory only, never disk or the network, and evicts an expired entry on the
        // way.
        val cache = ratingCache ?: return null
        val inMem = cache.memoryCache[vodId]
        if (inMem != null) {
            if (!RatingCache.isExpired(inMem)) return inMem
            cache.memoryCache.remove(vodId)
        }
        return null
    }

    /**
     * Get enriched rating for a single vodId, using cache or fetching from API.
     */
    suspend fun getEnrichedRating(vodId: String): EnrichedRating? {
        // This goes through the batch path, so suppression and not-found markers apply to single
        // lookups too.
        val results = getEnrichedRatings(listOf(vodId))
        return results[vodId]
    }

    /**
     * Get enriched ratings for multiple vodIds.
     * Checks cache first, fetches missing ones from API in batches of 50.
     *
     * @param vodIds List of VOD IDs to get ratings for
     * @return Map of vodId to EnrichedRating (only includes successful results)
     */
    suspend fun getEnrichedRatings(vodIds: List<String>): Map<String, EnrichedRating> {
        // Until ratingCache is assigned, every lookup yields an empty map and nothing is fetched.
        val cache = ratingCache ?: return emptyMap()

        val results = mutableMapOf<String, EnrichedRating>()
        val uncachedIds = mutableListOf<String>()

        // Check cache for each vodId
        for (vodId in vodIds) {
            var cached = cache.memoryCache[vodId]

            // Validate cache freshness
            if (cached != null && RatingCache.isExpired(cached)) {
                cache.memoryCache.remove(vodId)
                cached = null
            }

            // If not in memory, try disk
            if (cached == null) {
                // A memory miss falls back to the disk file. A fresh file is promoted to memory,
                // while an expired or unreadable one is deleted.
                val diskFile = File(cache.cacheDir, RatingCache.toCacheFileName(vodId))
                if (diskFile.exists()) {
                    try {
                        val diskRating = cache.gson.fromJson(diskFile.readText(), EnrichedRating::class.java)
                        if (diskRating != null && !RatingCache.isExpired(diskRating)) {
                            cached = diskRating
                            cache.memoryCache.put(vodId, diskRating)
                        } else {
                            diskFile.delete()
                        }
                    } catch (e: Exception) {
                        AppLogger.w(e, "Failed to read rating cache for $vodId")
                        diskFile.delete()
                    }
                }
            }

            // Not-found markers are cached like ratings, so a fresh marker counts as a hit and is
            // returned here. That keeps its id off the network until the marker expires.
            if (cached != null) {
                results[vodId] = cached
            } else {
                uncachedIds.add(vodId)
            }
        }

        Log.w("RatingRepo", "Cache: ${results.size} hits, ${uncachedIds.size} misses out of ${vodIds.size}")

        // No uncached IDs = done
        if (uncachedIds.isEmpty()) return results

        // Check suppression
        val now = System.currentTimeMillis()
        // Suppression only skips the network, and the cache hits found above are still returned.
        if (now < suppressedUntil) {
            val remainingSec = (suppressedUntil - now) / 1000
            Log.w("RatingRepo", "SUPPRESSED: ${remainingSec}s remaining, returning ${results.size} cached, skipping ${uncachedIds.size} network")
            return results
        }

        // Get credentials
        val currentPortalConfig = portalConfig ?: return results
        // Without portal config or a MAC address, only cache hits are returned and no suppression
        // window is set.
        val macAddress = currentPortalConfig.getMacAddress() ?: return results

        // Fetch uncached items in batches of 50
        val batchSize = 50
        // For example, 120 misses are sent as batches of 50, 50 and 20.
        for (batch in uncachedIds.chunked(batchSize)) {
            try {
                val request = RatingsRequest(
                    vodIds = batch,
                    macAddress = macAddress,
                    appSignature = deviceId
                )

                // This URL is only used in the log line below, while the request itself goes
                // through BillingApiClient.api.
                val baseUrl = BillingApiClient.getSettingsProviderOrNull()?.getBillingServerUrl() ?: "https://portal.example"
                // Only the first 8 characters of the MAC address are logged.
                val macPrefix = macAddress.take(8)
                Log.w("RatingRepo", "Calling: ${baseUrl}api/v1/ratings/batch.php with ${batch.size} vodIds, MAC=$macPrefix...")
                val response = BillingApiClient.api.getRatingsBatch(request)

                if (response.isSuccessful) {
                    val body = response.body()
                    val data = body?.data
                    // A 2xx reply without success or data is skipped silently. It writes no
                    // markers and sets no suppression, so those ids are retried on the next call.
                    if (body?.success == true && data != null) {
                        // Process results
                        val toWriteToDisk = mutableMapOf<String, EnrichedRating>()
                        val notFound = mutableListOf<String>()

                        for (vodId in batch) {
                            val batchData = data.ratings[vodId]
                            // Ids the server omits, or returns without usable data, get a
                            // not-found marker in memory and on disk.
                            if (batchData != null && batchData.hasUsableData()) {
                                val rating = batchData.toEnrichedRating(vodId)
                                results[vodId] = rating
                                toWriteToDisk[vodId] = rating
                            } else {
                                notFound.add(vodId)
                            }
                        }

                        // Batch-write successful fetches via RatingCache
                        if (toWriteToDisk.isNotEmpty()) {
                            cache.putAndEvict(toWriteToDisk)
                        }

                        // Write "not found" markers for successful batches
                        if (notFound.isNotEmpty()) {
                            // This timestamp is taken after the response arrives, so a marker's
                            // age counts from when its batch was processed.
                            val now = System.currentTimeMillis()
                            for (vodId in notFound) {
                                val marker = EnrichedRating(vodId = vodId, notFound = true, cachedAtMs = now)
                                cache.memoryCache.put(vodId, marker)
                                cache.writeToDisk(vodId, marker)
                            }
                        }

                        // Mark enrichment service as active on first successful response
                        if (!enrichmentActive) {
                            enrichmentActive = true
                            Log.w("RatingRepo", "Enrichment ACTIVE: first batch OK")
                        }
                        Log.w("RatingRepo", "Batch: ${toWriteToDisk.size} enriched, ${notFound.size} not found")
                    }
                } else {
                    val errorBody = try { response.errorBody()?.string()?.let { it.take(200) } ?: "no body" } catch (_: Exception) { "unreadable" }
                    // Log first batch failure
                    if (!enrichmentActive) {
                        enrichmentActive = true // Mark as "checked" even though it failed
                        Log.w("RatingRepo", "Enrichment FAILED on first fetch: HTTP ${response.code()} - $errorBody")
                    }
                    Log.w("RatingRepo", "Batch failed: ${response.code()} - $errorBody")
                    when (response.code()) {
                        401, 403 -> {
                            // Credential error - suppress fetching
                            Log.w("RatingRepo", "Suppressed for 30 min (code=${response.code()})")
                            AppLogger.w("RatingRepository: Auth error ${response.code()}, suppressing for 30 min")
                            // Auth errors block all network fetches for 30 minutes and abandon the
                            // remaining batches. Ids already fetched stay in the results.
                            suppressedUntil = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30)
                            return results
                        }
                        429 -> {
                            // Rate limited - stop fetching but don't suppress
                            AppLogger.w("RatingRepository: Rate limited (429), stopping batch")
                            // Unlike 401, 403 and 404, this sets no suppression window, so the
                            // next call may retry at once.
                            return results
                        }
                        404 -> {
                            // Endpoint not found - suppress fetching
                            Log.w("RatingRepo", "Suppressed for 30 min (code=404)")
                            AppLogger.w("RatingRepository: Endpoint not found (404), suppressing for 30 min")
                            suppressedUntil = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30)
                            return results
                        }
                        else -> {
                            // Other error - log but continue with next batch
                            AppLogger.w("RatingRepository: Batch fetch failed with ${response.code()}")
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // A batch that throws writes no markers, so its ids are retried on the next call.
                AppLogger.w(e, "RatingRepository: Batch fetch error")
                // Continue with next batch
            }
        }

        return results
    }

}

/*
 * Builds and caches the Retrofit service that talks to the portal, plus a separate small client
 * used only to fetch a fresh session token. init must run first: the MAC and portal URL are read
 * from its ActivationPreferences each time getRetrofit runs, and if they differ from the values
 * the cached client was built with, shutdownClients drops every client and service so the next
 * call rebuilds them. Interceptors that detect a dead session call handleDeadSession, which goes
 * through refreshToken and performReauth, retries the request once with the new bearer token, and
 * otherwise returns an empty 401 and raises the token-expiry notice.
 */
package app.api

import android.content.Context
import android.util.Log
import logging.AppLogger
import app.network.ApiAuthenticator
import app.session.ActivationPreferences
import app.session.SessionManager
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.api.MinistraApiService
import com.elrenix.mobile.api.handshake
import com.elrenix.mobile.api.watchdogBroadcastRecovery
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.Dispatcher
import okhttp3.ConnectionPool
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

object ApiClient {

    /**
     * The MAC and normalized portal stored next to retrofit are the credentials it was built from;
     * getRetrofit compares them with the live values to decide whether to rebuild.
     */
    @Volatile
    private var retrofit: Retrofit? = null
    @Volatile
    private var cachedService: MinistraApiService? = null
    @Volatile
    private var cachedMac: String? = null
    @Volatile
    private var cachedPortal: String? = null
    @Volatile
    private var mainClient: OkHttpClient? = null

    @Volatile
    private var reauthClient: OkHttpClient? = null

    @Volatile
    private var reauthService: MinistraApiService? = null

    /**
     * Set only by init and not volatile; until init runs, getMacAddress throws and getRetrofit
     * cannot build a client.
     */
    private var activation: ActivationPreferences? = null
    private var prefsProvider: SessionManager? = null

    /**
     * Holds the future of the handshake currently running, or null when none is running;
     * refreshToken reads and writes it only under the object lock.
     */
    private val inFlightRefresh = AtomicReference<CompletableFuture<String?>?>(null)

    fun getMacAddress(): String {
        return activation?.getMacAddress()
            ?: throw IllegalStateException("App not activated - MAC address not available")
    }

    fun reset() {
        synchronized(this) { shutdownClients() }
    }

    private val authenticator = ApiAuthenticator()

    fun init(context: Context, sessionManager: SessionManager) {
        prefsProvider = sessionManager
        TokenExpiryNotifier.appContext = context.applicationContext
        // The cast throws ClassCastException unless the application context is a
        // ShowBoxApplication.
        activation = context.applicationContext.let { application ->
            (application as ShowBoxApplication).activationPreferences
        }

        // Only the first 11 characters of the MAC are logged, for example "AA:BB:CC:DD" from
        // "AA:BB:CC:DD:EE:FF".
        activation?.getMacAddress()?.let { mac ->
            AppLogger.i("ApiClient initialized with MAC: " + mac.take(11) + "...")
        } ?: AppLogger.i("ApiClient initialized - awaiting activation")
    }

    /** The one client, under the names the callers use. */
    @JvmField
    val instance: ApiClient = this

    @JvmStatic
    fun getInstance(): ApiClient = this

    fun getService(): MinistraApiService = getApiService()

    val apiService: MinistraApiService
        @JvmName("apiService") get() = getApiService()

    val macAddress: String
        @JvmName("macAddress") get() = getMacAddress()

    /** `ApiClient.Instance.apiService()`, another name for [getApiService]. */
    object Instance {
        fun apiService(): MinistraApiService = getApiService()
    }

    fun getActivationPreferences(): ActivationPreferences? = activation

    /** The portal session token the interceptors add; null before a handshake or when unreadable. */
    internal fun sessionToken(): String? = try {
        // A SecurityException from the session store is turned into a missing token rather than
        // propagated into the interceptor that asked.
        prefsProvider?.getToken()
    } catch (e: SecurityException) {
        null
    }

    /** Cancels every queued and running portal call; the clients themselves stay. */
    fun flushPending() {
        // Both clients stay usable afterwards, unlike shutdownClients, which also stops their
        // executors and forgets them.
        mainClient?.dispatcher?.cancelAll()
        reauthClient?.dispatcher?.cancelAll()
    }

    private fun createClient(mac: String, portal: String): OkHttpClient {
        val encodedMac = URLEncoder.encode(mac, "UTF-8")
        val encodedTimezone = URLEncoder.encode("Asia/Tehran", "UTF-8")
        val md5 = MessageDigest.getInstance("MD5")
        // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
        // string; %02x prints a negative byte as its unsigned value, so -1 becomes "ff".
        val md5Bytes = md5.digest(mac.toByteArray())
        val md5Hex = md5Bytes.joinToString("") { byte ->
            String.format("%02x", byte)
        }
        val referer = portal.replace("/server", "/c/")
        val headersInterceptor = HeadersInterceptor(referer, encodedMac, encodedTimezone, md5Hex)
        // The small dispatcher and pool suit a client that only makes handshake and watchdog
        // calls; the 5-second timeouts keep a refresh from hanging as long as a normal 30-second
        // call.
        val dispatcher = Dispatcher().apply {
            maxRequests = 2
            maxRequestsPerHost = 2
        }
        val pool = ConnectionPool(2, 5, TimeUnit.MINUTES)

        // It carries only the headers interceptor, with no authenticator, retry or auth
        // interceptor, so a failing handshake is not passed back through the recovery path that
        // asked for it.
        return OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectionPool(pool)
            .addInterceptor(headersInterceptor)
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    fun getApiService(): MinistraApiService {
        // Double-checked locking: the volatile read avoids the lock once the service exists, and
        // the second read inside the lock stops two threads from each creating one.
        return cachedService ?: synchronized(this) {
            cachedService ?: getRetrofit().create(MinistraApiService::class.java).also {
                cachedService = it
            }
        }
    }

    /** The portal URL without a trailing slash, ending in "/stalker_portal/server". */
    private fun normalizePortal(portal: String): String {
        val trimmed = portal.trimEnd('/')
        return if (trimmed.endsWith("/stalker_portal/server")) trimmed else "$trimmed/stalker_portal/server"
    }

    fun getRetrofit(): Retrofit {
        synchronized(this) {
            val liveMac = activation?.getMacAddress()
            val livePortal = activation?.getPortalUrl()?.let { normalizePortal(it) }
            // When activation data is gone both live values are null and differ from the cached
            // ones, so the old clients are shut down and getMacAddress below then throws.
            if (retrofit != null && (liveMac != cachedMac || livePortal != cachedPortal)) {
                AppLogger.i(
                    "ApiClient: credentials changed " +
                        "(mac=" + (cachedMac != liveMac) + ", portal=" + (cachedPortal != livePortal) + ") — rebuilding"
                )
                shutdownClients()
            }
        }
        return retrofit ?: synchronized(this) {
            retrofit ?: run {
                val mac = getMacAddress()
                val portal = activation?.getPortalUrl()
                    ?: throw IllegalStateException("App not activated - portal URL not available")

                val normalizedPortal = normalizePortal(portal)

                AppLogger.i("Creating Retrofit instance with:")
                AppLogger.i("  MAC: ${mac.take(11)}...")
                AppLogger.i("  Portal (normalized): ${normalizedPortal.take(50)}...")

            // At level NONE the logging interceptor writes nothing; raising the level is enough to
            // see traffic in AppLogger.
            val loggingInterceptor = HttpLoggingInterceptor { message -> AppLogger.i(message) }.apply {
                level = HttpLoggingInterceptor.Level.NONE
            }

            val authInterceptor = AuthInterceptor(normalizedPortal)
            val cookieJar = HostCookieJar()

            val dispatcher = Dispatcher().apply {
                maxRequests = 64
                maxRequestsPerHost = 15
            }
            val pool = ConnectionPool(10, 5, TimeUnit.MINUTES)

            // Application interceptors run in the order added, so RetryInterceptor wraps the auth,
            // logging and FileOptionList interceptors, and the authenticator is consulted only
            // after all of them return a 401 or 407. Redirects are not followed, so a 3xx reaches
            // the caller as is.
            val newClient = OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectionPool(pool)
                .cookieJar(cookieJar)
                .addInterceptor(RetryInterceptor())
                .addInterceptor(authInterceptor)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(FileOptionList())
                .authenticator(authenticator)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build()

            // The trailing slash on the base URL lets relative endpoint paths resolve under the
            // server path instead of replacing its last segment.
            retrofit = Retrofit.Builder()
                .baseUrl("$normalizedPortal/")
                .client(newClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            // The client and credentials are recorded after retrofit is assigned, inside the same
            // lock, so the change check at the top of getRetrofit sees them together.
            mainClient = newClient
            cachedMac = mac
            cachedPortal = normalizedPortal

            retrofit!!
        }
        }
    }

    /**
     * The method takes no lock itself; reset and getRetrofit call it under the object lock, and
     * other callers should do the same.
     */
    fun shutdownClients() {
        try {
            mainClient?.let { c ->
                c.dispatcher.cancelAll()
                // Once its executor is shut down, the old client cannot run queued calls, which is
                // why every reference to it is cleared below.
                c.dispatcher.executorService.shutdown()
                c.connectionPool.evictAll()
                c.cache?.close()
            }
        } catch (t: Throwable) {
            AppLogger.w(t, "ApiClient: old OkHttpClient shutdown threw (non-fatal)")
        }
        try {
            reauthClient?.let { c ->
                c.dispatcher.cancelAll()
                c.dispatcher.executorService.shutdown()
                c.connectionPool.evictAll()
            }
        } catch (t: Throwable) {
            AppLogger.w(t, "ApiClient: reauth OkHttpClient shutdown threw (non-fatal)")
        }
        mainClient = null
        reauthClient = null
        reauthService = null
        retrofit = null
        cachedService = null
        cachedMac = null
        cachedPortal = null
        // Clearing the in-flight future lets the next refresh start on the new clients; the old
        // owner's finally block then leaves the new future alone because of its identity check.
        inFlightRefresh.set(null)
    }

    private fun performReauth(): String? {
        // When activation data is missing, reauthService stays null, so a later call tries again
        // to build it instead of caching the failure.
        val service = reauthService ?: synchronized(this) {
            reauthService ?: run {
                val mac = activation?.getMacAddress()
                val portal = activation?.getPortalUrl()
                if (mac == null || portal == null) return@run null
                val normalized = normalizePortal(portal)
                val client = createClient(mac, normalized)
                val retrofit = Retrofit.Builder()
                    .baseUrl("$normalized/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                reauthClient = client
                retrofit.create(MinistraApiService::class.java).also { reauthService = it }
            }
        }
        val svc = service ?: run {
            AppLogger.w("ApiClient: reauth service unavailable")
            // This return leaves performReauth itself, not only the run block.
            return null
        }
        // runBlocking blocks the calling thread, often an OkHttp interceptor thread, for up to
        // about 5 s of handshake plus 2 s of watchdog.
        val result = runBlocking {
            val token: String? = try {
                withTimeout(5000L) {
                    val response = svc.handshake()
                    if (!response.isSuccessful) {
                        AppLogger.w("ApiClient: handshake HTTP ${response.code()}")
                        return@withTimeout null
                    }
                    val body = response.body()
                    val js = body?.js
                    // A token counts only when the HTTP status is 2xx, the js payload is present,
                    // notValid is 0 and the token is non-empty; every other case yields null.
                    if (js == null || js.notValid != 0 || js.token.isEmpty()) {
                        AppLogger.w("ApiClient: handshake payload invalid (notValid=${js?.notValid})")
                        return@withTimeout null
                    }
                    return@withTimeout js.token
                }
            } catch (e: TimeoutCancellationException) {
                AppLogger.w("ApiClient: handshake timed out after 5s")
                null
            } catch (e: Exception) {
                AppLogger.e(e, "ApiClient: handshake call threw")
                null
            }
            // The watchdog call is best effort: its failure is logged but the handshake token is
            // still returned.
            if (!token.isNullOrEmpty()) {
                try {
                    withTimeout(2000L) {
                        svc.watchdogBroadcastRecovery("Bearer $token")
                    }
                    AppLogger.i("ApiClient: recovery watchdog sent")
                } catch (e: Exception) {
                    AppLogger.w("ApiClient: recovery watchdog failed (non-fatal): ${e.javaClass.simpleName}")
                }
            }
            token
        }
        return result
    }

    /**
     * Any failure, including an owner that completed exceptionally, becomes null for the joining
     * caller.
     */
    private fun CompletableFuture<String?>.joinOrNull(): String? {
        return try {
            get()
        } catch (e: Exception) {
            null
        }
    }

    // Concurrent callers share one in-flight handshake instead of starting their own.
    fun refreshToken(): String? {
        val freshFuture = CompletableFuture<String?>()
        val existing = synchronized(this) {
            val current = inFlightRefresh.get()
            if (current == null) inFlightRefresh.set(freshFuture)
            current
        }
        if (existing != null) {
            AppLogger.i("ApiClient: joining in-flight refresh")
            // Joiners wait for the owner's result, and the owner is bound by performReauth's own
            // timeouts.
            return existing.joinOrNull()
        }
        var freshOrNull: String? = null
        try {
            freshOrNull = performReauth()
            if (!freshOrNull.isNullOrEmpty()) {
                // commit writes synchronously, so the new token is on disk before joiners and
                // retries read it through sessionToken.
                prefsProvider?.getPrefs()?.edit()?.putString("token", freshOrNull)?.commit()
                TokenExpiryNotifier.resetLatch()
            }
            freshFuture.complete(freshOrNull)
        } catch (e: Exception) {
            freshFuture.completeExceptionally(e)
            AppLogger.e(e, "ApiClient: handshake refresh failed")
            freshOrNull = null
        } finally {
            // This complete is a no-op when the future already finished above; it guarantees
            // joiners are released even if an Error escaped the catch.
            freshFuture.complete(null)
            // The slot is cleared only when it still holds this call's future, since
            // shutdownClients may already have cleared it and another refresh may have taken it.
            synchronized(this) { if (inFlightRefresh.get() === freshFuture) inFlightRefresh.set(null) }
        }
        return freshOrNull
    }

    fun handleDeadSession(
        chain: Interceptor.Chain,
        request: Request,
        originalResponse: Response,
        reason: String,
        isRetry: Boolean,
    ): Response {
        val action = request.url.queryParameter("action")
        // isRetry marks a second dead response after a refresh, so the recursion below ends after
        // at most one retry.
        if (isRetry) {
            Log.w("ShowBoxRecovery", "$reason still_dead_after_refresh action=$action — bouncing to activation")
            val expired = ApiClient.synthetic401(originalResponse)
            originalResponse.close()
            TokenExpiryNotifier.notifyTokenExpired()
            return expired
        }
        Log.w("ShowBoxRecovery", "$reason action=$action — refreshing token + retrying inline")
        val fresh = try {
            ApiClient.refreshToken()
        } catch (e: Exception) {
            AppLogger.e(e, "ApiClient: dead-session refresh threw")
            null
        }
        if (fresh.isNullOrEmpty()) {
            Log.w("ShowBoxRecovery", "$reason refresh_failed action=$action — bouncing")
            val expired = ApiClient.synthetic401(originalResponse)
            originalResponse.close()
            TokenExpiryNotifier.notifyTokenExpired()
            return expired
        }
        // The original response is closed before proceed, so its connection is released rather
        // than held during the retry.
        originalResponse.close()
        val retryRequest = request.newBuilder()
            .header("Authorization", "Bearer $fresh")
            .build()
        val retryResponse = chain.proceed(retryRequest)
        // A non-2xx retry is returned unchanged; only a 2xx body that still looks dead triggers
        // the second pass.
        if (!retryResponse.isSuccessful) return retryResponse
        val retryBody = try {
            // peekBody reads at most 8192 bytes without consuming the body, so the caller still
            // gets the full stream and the classifier sees only that prefix.
            retryResponse.peekBody(8192L).string()
        } catch (e: Throwable) {
            return retryResponse
        }
        return when (ResponseBodyClassifier.classify(retryBody)) {
            ResponseBodyClassifier.Kind.NON_JSON ->
                handleDeadSession(chain, request, retryResponse, "dead_session_non_json", isRetry = true)
            ResponseBodyClassifier.Kind.JS_FALSE ->
                handleDeadSession(chain, request, retryResponse, "dead_session_js_false", isRetry = true)
            else -> retryResponse
        }
    }

    // Empty 401 reply handed back when a dead session could not be recovered.
    private fun synthetic401(originalResponse: Response): Response {
        // newBuilder keeps the original request and headers; only the code, message and an empty
        // application/json body are replaced.
        val bytes = ByteArray(0)
        val body = bytes.toResponseBody("application/json".toMediaTypeOrNull())
        return originalResponse.newBuilder()
            .code(401)
            .message("Synthetic 401: Stalker dead-session refresh failed")
            .body(body)
            .build()
    }

    /**
     * Only these four 5xx codes are in the set; 501 and the other server errors are not.
     */
    internal val retryableStatusCodes = setOf(500, 502, 503, 504)

    internal val idParams = setOf("vod_id", "movie_id", "album_id", "search")

    class HostCookieJar : CookieJar {
        // Cookies are keyed by the exact host string, with no path, subdomain or expiry filtering
        // on load.
        private val cookieStore = ConcurrentHashMap<String, List<Cookie>>()

        override fun loadForRequest(url: HttpUrl): List<Cookie> = cookieStore[url.host] ?: emptyList()

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Each save replaces the kept cookies for that host that share a name with the new ones.
            cookieStore.merge(url.host, cookies) { old, new -> old.filter { o -> new.none { it.name == o.name } } + new }
        }
    }
}

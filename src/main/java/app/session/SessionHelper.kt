package app.session

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import app.api.ApiClient
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.api.watchdog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * The portal keep-alive (StalkerKeepAliveScheduler): while the app is in the foreground with a
 * portal session, it sends the portal's watchdog event at a fixed interval so the portal keeps
 * the session open. The application starts it on foreground and activation's finish; onStop and
 * the tenant cleaner cancel [job] under this object's lock.
 */
class SessionHelper private constructor(private val context: Context) {

    /** The running keep-alive loop; null when stopped. */
    @JvmField
    @Volatile
    var job: Job? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Starts the loop unless one is already running; the first ping goes out one interval later. */
    @Synchronized
    fun start() {
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                delay(INTERVAL_MS)
                pingOnce()
            }
        }
        AppLogger.instance.info("StalkerKeepAliveScheduler: started (interval=${INTERVAL_MS / 1000}s)")
    }

    /**
     * One watchdog call with the current portal token. A 401 asks the portal client for a fresh
     * token (its single-flight handshake); other failures are logged and the next tick tries again.
     */
    suspend fun pingOnce(): Boolean {
        val token = try {
            (context.applicationContext as? ShowBoxApplication)?.sessionManager?.token
        } catch (e: SecurityException) {
            null
        }
        if (token.isNullOrEmpty()) {
            AppLogger.instance.debug("StalkerKeepAliveScheduler: no portal token, ping skipped")
            return false
        }
        val started = System.currentTimeMillis()
        return try {
            val response = ApiClient.getApiService().watchdog("Bearer $token")
            if (response.code() == 401) {
                Log.w("ShowBoxActivation", "keepalive_401 refreshing_token")
                ApiClient.refreshToken() != null
            } else {
                AppLogger.instance.debug(
                    "StalkerKeepAliveScheduler: ping ${response.code()} in ${System.currentTimeMillis() - started}ms"
                )
                response.isSuccessful
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.instance.warn("StalkerKeepAliveScheduler: ping failed: ${e.message}")
            false
        }
    }

    companion object {
        private const val INTERVAL_MS = 60_000L

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SessionHelper? = null

        /** This companion under the name the Java cleanup step reads. */
        @JvmField
        val companion: Companion = this

        @JvmStatic
        fun getInstance(context: Context): SessionHelper =
            instance ?: synchronized(this) {
                instance ?: SessionHelper(context.applicationContext).also { instance = it }
            }
    }
}

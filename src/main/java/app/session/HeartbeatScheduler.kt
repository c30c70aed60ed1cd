/*
 * Keeps a server session alive by sending a heartbeat at a fixed interval. Each server answer
 * either lets the loop continue or stops it and sends the user to the activation screen. start
 * stores the activation code, clamps the interval and launches a coroutine loop that waits and
 * then calls sendOne. sendOne reads the session token, posts the beat and maps the status code;
 * 423 and unrecognised 403 answers go through silent recovery to handle423 or handleGeneric. Every
 * terminal path calls stop, clears the stored token and calls launchActivation, which also sets
 * the shared activeElsewhere flag. The suppression flag, exposed under several property names,
 * makes start refuse and makes sendOne discard late answers.
 */
package app.session

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.api.BillingApiClient
import app.session.SilentSessionRecovery.RecoveryResult
import com.google.gson.Gson
import com.elrenix.mobile.data.models.HeartbeatRequest
import com.elrenix.mobile.data.models.HeartbeatResponse
import com.elrenix.mobile.data.models.HolderInfo
import com.elrenix.mobile.ui.activation.ActivationActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.Response
import logging.AppLogger

/**
 * One shared instance is reached through getInstance and holds the application context. Its state
 * fields are volatile because the loop coroutine on the IO dispatcher and callers on other threads
 * read and write them.
 */
class HeartbeatScheduler(private val context: Context) {

    private val sessionStore = SessionTokenStore.getInstance(context)
    /**
     * With a SupervisorJob, a failed loop coroutine does not cancel the scope, so a later start
     * can still launch a new loop in it.
     */
    private val scope        = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Handle of the running loop, or null when none runs. start, stop and the job and heartbeatJob
     * properties all read and write this one field.
     */
    private var loopJob: Job?  = null
    /**
     * Read on every beat, and sendOne stops the loop when it is null. start overwrites it, and
     * since it is public, other callers can set it as well.
     */
    @Volatile var activationCode: String? = null
    /**
     * Seconds between beats, which start clamps to 10..60. The loop reads it on every pass.
     */
    @Volatile private var intervalSeconds = 20
    /**
     * Counts back-to-back network exceptions. Any HTTP response resets it to 0 in sendOne, and
     * reaching 10 stops the loop.
     */
    @Volatile private var consecutiveFailures = 0

    /**
     * While true, [start] does nothing until [releaseAfterActivation] clears it.
     */
    @Volatile var suppressedByActivation = false

    companion object {
        /**
         * Only getInstance fills this field, and it always passes the application context, so the
         * static reference does not hold an activity.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile private var instance: HeartbeatScheduler? = null

        /** This companion under the name the Java cleanup steps read. */
        @JvmField
        val companion: Companion = this

        /** [getInstance] under the name the session recovery calls. */
        @JvmStatic
        fun forContext(context: Context): HeartbeatScheduler = getInstance(context)

        /**
         * Double-checked locking: the unlocked read serves the common path. The second check
         * inside synchronized stops two racing first callers from building two schedulers.
         */
        @JvmStatic
        fun getInstance(context: Context): HeartbeatScheduler =
            instance ?: synchronized(this) {
                instance ?: HeartbeatScheduler(context.applicationContext).also { instance = it }
            }

        /**
         * Set by [launchActivation] on every routing to [ActivationActivity]: true only when
         * an active-elsewhere result supports takeover.
         */
        @JvmField
        val activeElsewhere = AtomicBoolean(false)

        /** Serialize a [HolderInfo] to a bounded JSON string, or null. */
        internal fun serializeHolder(holder: HolderInfo?): String? {
            if (holder == null) return null
            val json = runCatching { Gson().toJson(holder) }.getOrNull() ?: return null
            // JSON longer than 4096 characters is dropped rather than cut, so the extra is either
            // absent or complete. A null holder or a Gson exception also gives null.
            return json.takeIf { it.length <= 4096 }
        }

        /**
         * Reads only the message field of an error body. A null or malformed body, or any Gson
         * exception, yields null instead of throwing.
         */
        internal fun parseMessage(errorBody: String?): String? {
            return runCatching { Gson().fromJson(errorBody, HeartbeatResponse::class.java)?.message }.getOrNull()
        }
    }

    // ── Activation routing ───────────────────────────────────────────────────

    /**
     * Launches [ActivationActivity] as a fresh task with the [portalRoot] extra and the
     * optional active-elsewhere details.
     */
    private fun launchActivation(
        active: Boolean = false,
        retryAfterSec: Int? = null,
        portalRoot: String,
        message: String? = null,
        holderJson: String? = null,
    ) {
        // Written before the activity starts, so the activation screen sees the value for this
        // routing. Each call overwrites it, and the default argument resets it to false.
        activeElsewhere.set(active)
        Intent(context, ActivationActivity::class.java).apply {
            // NEW_TASK is required to start an activity from the application context, which has no
            // task of its own. CLEAR_TASK removes the screens already in that task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // The portalRoot string itself is used as the extra key, with value true. The
            // activation screen can therefore tell which page to show from which key is present.
            putExtra(portalRoot, true)
            if (message != null) putExtra("extra_active_elsewhere_message", message)
            if (retryAfterSec != null) putExtra("extra_active_elsewhere_retry_after_sec", retryAfterSec)
            // Optional holder details, serialized as JSON.
            if (holderJson != null) putExtra("extra_active_elsewhere_holder", holderJson)
        }.also { context.startActivity(it) }
    }

    /**
     * Clears the activation suppression so [start] can run the loop again.
     */
    @Synchronized
    fun releaseAfterActivation() { suppressedByActivation = false }

    /** [releaseAfterActivation] under the name activation and logout call. */
    fun releaseAfterActivation2() = releaseAfterActivation()

    /**
     * The activation pause under the names its callers use: activation pauses the loop while it
     * runs, logout stops it, and the application start reads it before sending a beat.
     */
    var pausedForActivation: Boolean
        get() = suppressedByActivation
        set(value) { suppressedByActivation = value }
    /**
     * Another alias of the same flag: setting stopped to true blocks start exactly as
     * suppressedByActivation does.
     */
    var stopped: Boolean
        get() = suppressedByActivation
        set(value) { suppressedByActivation = value }
    val suspendedByActivation: Boolean get() = suppressedByActivation

    /** The loop job under the names its callers cancel and clear under this object's lock. */
    var job: Job?
        get() = loopJob
        set(value) { loopJob = value }
    /**
     * job and heartbeatJob both read and write loopJob. Cancelling through either one cancels the
     * loop that start launched.
     */
    var heartbeatJob: Job?
        get() = loopJob
        set(value) { loopJob = value }

    /** One beat right away, as the application sends on returning to the foreground. */
    suspend fun sendHeartbeat(): Boolean = sendOne()

    // ── Single beat ──────────────────────────────────────────────────────────

    suspend fun sendOne(): Boolean {
        val token = sessionStore.getSessionToken()
        val code  = activationCode
        // Without a token or code no request can be built, so the loop is stopped instead of
        // failing again on every interval, and the caller gets false.
        if (token == null || code == null) {
            Log.w("ShowBoxActivation", "heartbeat_stopped reason=" + if (token == null) "null_token" else "null_code")
            AppLogger.instance.warn("HeartbeatScheduler.sendOne: missing token or code — stopping")
            stop(); return false
        }

        // The request is rebuilt for each beat, so it always carries the token read at this
        // moment, together with the current device id and app signature.
        val request = HeartbeatRequest(
            activationCode = code,
            deviceId       = DeviceIdProvider.getDeviceId(context),
            sessionToken   = token,
            appSignature   = SignatureHash.of(context),
        )

        val response: Response<HeartbeatResponse>
        try {
            response = BillingApiClient.api.heartbeat(request)
        } catch (e: Exception) {
            return handleNetworkError(e)
        }

        // Reaching this line means the server answered, whatever the status, so the run of network
        // failures ends here.
        consecutiveFailures = 0

        // stop() may have cancelled this job, or activation may have suppressed the
        // scheduler, while the network response was in-flight. Discard the result.
        if (coroutineContext[Job]?.isActive == false || suppressedByActivation) {
            AppLogger.instance.info("HeartbeatScheduler.sendOne: cancelled after response arrived — skipping result handling")
            return false
        }

        // true means the loop should carry on. Every branch below that returns false has called
        // stop() first.
        return when (response.code()) {
            200 -> {
                AppLogger.instance.success()
                // A portal URL in a 200 body is not acted on. Only its host is logged, or
                // <invalid> when Uri.parse finds no host.
                val portal = response.body()?.portalUrl
                if (!portal.isNullOrBlank()) {
                    val host = Uri.parse(portal).host
                    Log.w("ShowBoxActivation", "heartbeat_portalurl_ignored host=${host ?: "<invalid>"}")
                }
                true
            }
            423 -> {
                // An OkHttp response body can be consumed only once, so it is read into a string
                // and parsed from that string.
                val body    = response.errorBody()?.string()
                val msg     = parseMessage(body)
                AppLogger.instance.warn("HeartbeatScheduler: 423 — attempting silent recovery")
                // The message from the 423 body is passed along so handle423 can use it when
                // recovery reports displacement without a message of its own.
                handle423(SilentSessionRecovery.attempt(context), msg)
            }
            403 -> {
                val body  = response.errorBody()?.string()
                // The 403 body string is parsed twice, once for error and once for message. A body
                // that does not parse gives a null error, which falls to the recovery branch.
                val error = runCatching { Gson().fromJson(body, HeartbeatResponse::class.java)?.error }.getOrNull()
                val msg   = parseMessage(body)
                AppLogger.instance.warn("HeartbeatScheduler: 403 $error")
                when (error) {
                    "blocked" -> {
                        // stop() may cancel the very job running this call. The following steps do
                        // not suspend, so they still complete, and the loop ends at its next
                        // isActive check or delay.
                        stop(); sessionStore.clearSessionToken()
                        launchActivation(portalRoot = "extra_show_blocked", message = msg)
                        false
                    }
                    "expired" -> {
                        stop(); sessionStore.clearSessionToken()
                        launchActivation(portalRoot = "extra_show_expired", message = msg)
                        false
                    }
                    else -> {
                        // Unknown 403 — attempt silent recovery
                        handleGeneric(SilentSessionRecovery.attempt(context))
                    }
                }
            }
            404 -> {
                AppLogger.instance.warn("HeartbeatScheduler: 404 invalid_code — code was deleted")
                // A 404 takes the same terminal route as blocked and expired, but launchActivation
                // gets no message.
                stop(); sessionStore.clearSessionToken()
                launchActivation(portalRoot = "extra_show_invalid_code")
                false
            }
            429 -> {
                AppLogger.instance.warn("HeartbeatScheduler: 429 rate_limit — backing off 10s")
                // If stop cancels the loop during this back-off, delay throws and the loop ends.
                // Otherwise the next beat comes after the 10 s plus the normal interval, for
                // example 10 + 20 = 30 s.
                delay(10_000); true
            }
            503 -> {
                // The session still counts as live: the beat is skipped, and the next one follows
                // after the usual interval.
                AppLogger.instance.warn("HeartbeatScheduler: 503 service_unavailable — skipping beat")
                true
            }
            else -> {
                AppLogger.instance.warn("HeartbeatScheduler: unexpected ${response.code()} — keeping loop")
                true
            }
        }
    }

    // ── Recovery routing ──────────────────────────────────────────────────────

    private fun handleNetworkError(e: Exception): Boolean {
        consecutiveFailures++
        AppLogger.instance.error(e, "HeartbeatScheduler: network error #$consecutiveFailures, skipping beat")
        // Example: with a 20 s interval and the server unreachable, the tenth failed beat comes
        // about 200 s after start and stops the loop. Any response in between resets the count.
        return if (consecutiveFailures >= 10) {
            AppLogger.instance.warn("HeartbeatScheduler: 10 consecutive failures — stopping loop")
            stop(); false
        } else true
    }

    /**
     * Handles a generic recovery result (used by the unknown 403 path).
     */
    private fun handleGeneric(result: RecoveryResult): Boolean {
        // Recovered and TransientResult keep the loop running. The other two outcomes stop it,
        // clear the token and route to activation.
        return when (result) {
            is RecoveryResult.Recovered -> {
                AppLogger.instance.debug("HeartbeatScheduler: silent recovery succeeded — heartbeat continues")
                true
            }
            is RecoveryResult.DisplacedByOtherDevice -> {
                stop(); sessionStore.clearSessionToken()
                // takeoverSupported becomes the activeElsewhere flag. The holder passes through
                // serializeHolder, so a holder that is missing, cannot be serialised or is too
                // long is left out of the intent.
                launchActivation(result.takeoverSupported, result.retryAfterSec, "extra_show_active_elsewhere",
                    result.message, serializeHolder(result.holder))
                false
            }
            is RecoveryResult.TerminalError -> {
                stop(); sessionStore.clearSessionToken()
                // Route each terminal error to its portal page; anything else is a lost lease.
                val portalRoot = when (result.errorKind) {
                    "invalid_code" -> "extra_show_invalid_code"
                    "blocked"      -> "extra_show_blocked"
                    "expired"      -> "extra_show_expired"
                    else           -> "extra_show_lease_lost"
                }
                launchActivation(portalRoot = portalRoot, message = result.message)
                false
            }
            RecoveryResult.TransientResult -> {
                // No action — will retry on the next heartbeat tick
                AppLogger.instance.warn("HeartbeatScheduler: silent recovery transient — will retry next tick")
                true
            }
        }
    }

    /**
     * Handles a recovery result when the originating response was 423 / active_elsewhere.
     * Explicitly distinguishes all four [RecoveryResult] outcomes so the correct
     * continuation is applied for each.
     */
    private fun handle423(result: RecoveryResult, serverMessage: String?): Boolean {
        // Same routing as handleGeneric, except that the displaced case can fall back to the
        // message from the 423 body.
        return when (result) {
            is RecoveryResult.Recovered -> {
                AppLogger.instance.debug("HeartbeatScheduler: 423 silent recovery succeeded — heartbeat continues")
                true
            }
            RecoveryResult.TransientResult -> {
                AppLogger.instance.warn("HeartbeatScheduler: 423 silent recovery transient — will retry next tick")
                true
            }
            is RecoveryResult.DisplacedByOtherDevice -> {
                stop(); sessionStore.clearSessionToken()
                // Prefer the result's message when present, falling back to the 423 body's message.
                val effectiveMessage = result.message ?: serverMessage
                launchActivation(result.takeoverSupported, result.retryAfterSec, "extra_show_active_elsewhere",
                    effectiveMessage, serializeHolder(result.holder))
                false
            }
            is RecoveryResult.TerminalError -> {
                stop(); sessionStore.clearSessionToken()
                val portalRoot = when (result.errorKind) {
                    "invalid_code" -> "extra_show_invalid_code"
                    "blocked"      -> "extra_show_blocked"
                    "expired"      -> "extra_show_expired"
                    else           -> "extra_show_lease_lost"
                }
                launchActivation(portalRoot = portalRoot, message = result.message)
                false
            }
        }
    }

    // ── Loop control ──────────────────────────────────────────────────────────

    @Synchronized
    fun start(heartbeatIntervalSeconds: Int, activationCode: String) {
        // Both early returns leave any running loop untouched. Only after the token and
        // suppression checks does stop cancel the previous loop.
        val token = sessionStore.getSessionToken()
        if (token == null) {
            AppLogger.instance.warn("HeartbeatScheduler.start: no session_token — skipping")
            return
        }
        if (suppressedByActivation) {
            AppLogger.instance.info("HeartbeatScheduler.start: suppressed by activation — caller must releaseAfterActivation() first")
            return
        }
        // Cancelling first keeps at most one loop: a second start replaces the earlier loop
        // instead of adding another.
        stop()
        this.activationCode  = activationCode
        // Example: 5 becomes 10, 90 becomes 60, and 30 stays 30.
        intervalSeconds      = heartbeatIntervalSeconds.coerceIn(10, 60)
        consecutiveFailures  = 0
        AppLogger.instance.info("HeartbeatScheduler started — interval=${intervalSeconds}s")
        // The first beat is sent only after one full interval, not right away.
        loopJob = scope.launch {
            while (isActive) {
                delay(intervalSeconds * 1_000L)
                if (!isActive) break
                // The Boolean from sendOne is not used here; terminal cases end the loop through
                // their own stop call.
                sendOne()
            }
        }
    }

    /**
     * Synchronized together with start, so a stop cannot interleave with start replacing the job.
     * With no loop running it only writes null again.
     */
    @Synchronized
    fun stop() { loopJob?.cancel(); loopJob = null }
}

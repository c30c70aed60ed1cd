/*
 * Re-activates the stored activation code in the background and sorts the server's reply into a
 * RecoveryResult, so callers know whether to retry, stop, or report that another device holds the
 * code. Calls run one at a time through a single mutex, on the IO dispatcher. On success the new
 * session token goes to SessionTokenStore and the returned account fields go to
 * activationPreferences, unless heartbeat suppression is active when the reply arrives.
 */
package app.session

import android.content.Context
import android.util.Log
import app.api.BillingApiClient
import logging.AppLogger
import app.session.SilentSessionRecovery.RecoveryResult.DisplacedByOtherDevice
import app.session.SilentSessionRecovery.RecoveryResult.Recovered
import app.session.SilentSessionRecovery.RecoveryResult.TerminalError
import app.session.SilentSessionRecovery.RecoveryResult.TransientResult
import com.google.gson.Gson
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.ActivationResponse
import com.elrenix.mobile.data.models.HolderInfo
import com.elrenix.mobile.data.models.warnIfDeviceTypeMismatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object SilentSessionRecovery {

    /**
     * TransientResult asks the caller to try again later. Recovered carries the new token and
     * heartbeat interval. TerminalError carries the server's error kind and message, or two nulls
     * when no code is stored. DisplacedByOtherDevice carries the details of a 423 reply.
     */
    sealed class RecoveryResult {
        object TransientResult : RecoveryResult()
        data class Recovered(val sessionToken: String, val heartbeatIntervalSec: Int) : RecoveryResult()
        data class TerminalError(val errorKind: String?, val message: String?) : RecoveryResult()
        data class DisplacedByOtherDevice(
            val message: String?,
            val retryAfterSec: Int,
            val holder: HolderInfo?,
            val takeoverSupported: Boolean
        ) : RecoveryResult()
    }

    /**
     * Concurrent callers run one after another, and each sends its own request rather than sharing
     * an earlier caller's result.
     */
    private val mutex = Mutex()

    suspend fun attempt(context: Context): RecoveryResult {
        mutex.withLock {
            return withContext(Dispatchers.IO) { recoverSilently(context) }
        }
    }

    private suspend fun recoverSilently(context: Context): RecoveryResult {
        val app = context.applicationContext as ShowBoxApplication
        val code = app.activationPreferences.getActivationCode()
        if (code.isNullOrBlank()) {
            AppLogger.instance.warn("SilentSessionRecovery: no stored activation code — cannot recover silently")
            return TerminalError(null, null)
        }
        val request = ActivationRequestFactory.create(context, code, false)

        val resp = try {
            BillingApiClient.instance.api.activate(request)
        } catch (t: Throwable) {
            AppLogger.instance.error(t, "SilentSessionRecovery: network error — caller should keep retrying")
            return TransientResult
        }

        if (resp.isSuccessful) {
            val body = resp.body()
            val data = body?.data
            val sessionToken = data?.sessionToken
            // All four checks must pass; a 200 whose success flag is false or whose token is blank
            // drops to the TerminalError below, with the body's error and message.
            if (body != null && body.success && data != null && !sessionToken.isNullOrBlank()) {
                // Checked after the request: a lease that arrives while suppressed is discarded, not stored.
                if (HeartbeatScheduler.forContext(context).suppressedByActivation) {
                    Log.w("ShowBoxActivation", "recovery_suppressed_discarded_lease")
                    return TransientResult
                }
                data.warnIfDeviceTypeMismatch()
                SessionTokenStore.forContext(context).sessionToken = sessionToken
                app.activationPreferences.saveCredentials(
                    macAddress = data.macAddress,
                    portalUrl = data.portalUrl,
                    imageBaseUrl = data.imageBaseUrl,
                    logoBaseUrl = data.logoBaseUrl,
                    fullName = data.fullName,
                    endDate = data.endDate
                )
                AppLogger.instance.info("SilentSessionRecovery: lease re-issued — keep working")
                // Falls back to a 20-second heartbeat when the server leaves the interval out.
                return Recovered(sessionToken, data.heartbeatIntervalSec ?: 20)
            }
            AppLogger.instance.warn("SilentSessionRecovery: 200 but unexpected body — terminal")
            return TerminalError(body?.error, body?.message)
        }

        // 4xx/5xx — read the structured error
        val raw = resp.errorBody()?.string()
        val err: ActivationResponse? = runCatching {
            Gson().fromJson(raw, ActivationResponse::class.java)
        }.getOrNull()

        return when {
            // Code is held by another device
            resp.code() == 423 -> {
                // Waits 90 seconds by default when the body gives no retry delay.
                val retryAfter = err?.retryAfterSec ?: 90
                // A holder reported as this same device is logged and then dropped to null, so the
                // result never names the caller as the other device.
                val holder = err?.holder
                    ?.also { h ->
                        if (h.isSameDevice) {
                            Log.w("ShowBoxActivation",
                                "holder_is_same_device_anomaly mask=${h.deviceIdMasked?.take(8)}")
                        }
                    }
                    ?.takeIf { !it.isSameDevice }
                DisplacedByOtherDevice(err?.message, retryAfter, holder, err?.takeoverSupported == true)
            }
            // These two cases are terminal only with the listed error strings. For example, 410
            // with "expired" is terminal, but 410 with any other error, or a 403 without
            // "blocked", falls to the else branch and is transient.
            resp.code() == 403 && err?.error == "blocked" -> TerminalError("blocked", err?.message)
            (resp.code() == 410 || resp.code() == 404) && err?.error in setOf("expired", "invalid_code") ->
                TerminalError(err?.error, err?.message)
            // Anything else (incl. 5xx) is treated as transient
            resp.code() in 500..599 -> {
                AppLogger.instance.warn("SilentSessionRecovery: server ${resp.code()} — transient")
                TransientResult
            }
            else -> {
                AppLogger.instance.warn("SilentSessionRecovery: unhandled ${resp.code()} error=${err?.error} — treating as transient")
                TransientResult
            }
        }
    }
}

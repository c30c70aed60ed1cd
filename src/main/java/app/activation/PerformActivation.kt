/*
 * Runs one device activation against the billing server and turns every outcome into an
 * ActivationResult. A call pauses the shared HeartbeatScheduler, probes the billing URL, posts the
 * request built by ActivationRequestFactory and, on a successful body, saves credentials to the
 * view model's ActivationPreferences. It then rebuilds ApiClient with a fresh SessionManager and
 * lets the view model verify the MAC on the portal. The genre, actor, director and service caches
 * are filled, and the heartbeat is restarted with the returned token, only after that check
 * passes; a takeover restarts the heartbeat even when it fails. HTTP errors are mapped from the
 * status plus the JSON error body, thrown exceptions from their type or message, and the finally
 * block lifts the heartbeat pause on every exit.
 */
package app.activation

import android.net.Uri
import android.os.SystemClock
import android.util.Log
import app.api.ApiClient
import app.api.BillingApiClient
import app.api.ProbeResult
import app.api.ServerProbe
import app.session.ActivationPreferences
import app.session.ActivationRequestFactory
import app.session.ActorCache
import app.session.DirectorCache
import app.session.GeoBlockChecker
import app.session.HeartbeatScheduler
import app.session.SessionManager
import app.session.SessionTokenStore
import app.session.TakeoverTracker
import app.session.TenantStateCleaner
import app.session.VodGenreCache
import com.google.gson.Gson
import com.elrenix.mobile.data.models.ActivationErrorType
import com.elrenix.mobile.data.models.ActivationResponse
import com.elrenix.mobile.data.models.ActivationResult
import com.elrenix.mobile.data.models.warnIfDeviceTypeMismatch
import logging.AppLogger

/**
 * Body of [ActivationViewModel]'s activation: preflight probe, billing API call,
 * response handling, preference writes and portal verification.
 */
internal class PerformActivation(
    private val viewModel: ActivationViewModel,
    private val newCode: Boolean,
    private val code: String,
    private val takeover: Boolean,
) {

    /**
     * Perform the activation logic.
     */
    suspend operator fun invoke(): ActivationResult {
        // Pause the heartbeat before the activate POST; it is released again in `finally`.
        val appContext = viewModel.context
        // Locking on the scheduler instance sets the pause flag and drops the running job as one
        // step for any other code that locks the same instance. The job is cancelled and its
        // reference nulled, so later code sees no live job.
        val heartbeatScheduler = HeartbeatScheduler.getInstance(appContext)
        synchronized(heartbeatScheduler) {
            heartbeatScheduler.pausedForActivation = true
            heartbeatScheduler.job?.cancel(null)
            heartbeatScheduler.job = null
        }
        // The source tag separates a freshly entered code from a cold-start or retry run of a
        // saved code. The heartbeat is stopped before the probe, and the try below starts right
        // after, so even the preflight returns pass through the finally that lifts the pause.
        Log.w(
            "ShowBoxActivation",
            "heartbeat_stopped reason=preflight " +
                "source=${if (newCode) "new_code" else "cold_start_or_retry"}"
        )
        try {

        // ── Server probe ──────────────────────────────────────────────────────
        // Preflight reachability + billing-server identity check.
        // Runs before the activation API call so failures surface as clean error
        // states instead of failing inside the activation POST.
        val billingUrl = BillingApiClient.settingsProvider?.billingServerUrl
            ?: "https://billing.example"
        // The URL comes from the settings provider, or the fixed default when there is no provider
        // or it returns null. Each failing probe outcome returns NETWORK_ERROR with its own
        // errorCode so the caller can tell them apart, and no activation request is sent. Any
        // other result goes on to the POST.
        when (val probe = ServerProbe.probe(billingUrl)) {
            is ProbeResult.Unreachable -> return ActivationResult.Error(
                ActivationErrorType.NETWORK_ERROR,
                "Unable to reach the activation server. Please check your internet connection or choose a different portal in Settings.",
                errorCode = "preflight_unreachable"
            )
            // The endpoint responds but isn't the billing API.
            is ProbeResult.WrongServer -> return ActivationResult.Error(
                ActivationErrorType.NETWORK_ERROR,
                "The configured server isn't responding as a billing server. Please choose a different portal in Settings.",
                errorCode = "preflight_wrong_server"
            )
            is ProbeResult.ServerError -> return ActivationResult.Error(
                ActivationErrorType.NETWORK_ERROR,
                "The activation server is having trouble right now. Please try again or choose a different portal in Settings.",
                errorCode = "preflight_server_error"
            )
            else -> { /* fall through to activation */ }
        }

        // Only the first four characters of the code are logged, so ABCD1234 appears as ABCD...,
        // keeping the full code out of the log.
        AppLogger.i("Calling billing API with code: ${code.take(4)}...")

        // ── Build request ─────────────────────────────────────────────────────
        val request = ActivationRequestFactory.create(appContext, code, takeover)

        // ── Execute API call ──────────────────────────────────────────────────
        val response = BillingApiClient.getApi().activate(request)

        // ── Handle success ────────────────────────────────────────────────────
        if (response.isSuccessful) {
            val body = response.body()
            // Success needs both the success flag and a non-null data object. A 2xx reply missing
            // either, or with no body at all, goes to the body error mapping in the else branch.
            if (body?.success == true && body.data != null) {
                val data = body.data

                AppLogger.i("Billing API response - fullName: ${data.fullName}, endDate: ${data.endDate}")

                data.warnIfDeviceTypeMismatch()

                // A new activation wipes tenant-scoped caches before the new code is saved.
                if (newCode) {
                    // The previous MAC is read before the cleanup runs, and both MACs are cut to
                    // eight characters for the log.
                    val prevMac = viewModel.activationPreferences.macAddress
                    AppLogger.d(
                        "ActivationViewModel: new-activation backstop " +
                            "(prev=%s, new=%s) — purging tenant caches",
                        prevMac?.take(8) ?: "<null>",
                        data.macAddress.take(8),
                    )
                    // runCatching keeps a failing cleanup from aborting the activation. A thrown
                    // exception is logged at error level and a report with failed entries as a
                    // warning; saving continues either way.
                    val cleanup = runCatching { TenantStateCleaner.clearAll(appContext) }
                    cleanup.onSuccess { report ->
                        if (report.failed > 0) {
                            AppLogger.w(
                                "activation-backstop: TenantStateCleaner report success=%d failed=%d",
                                report.success,
                                report.failed,
                            )
                        }
                    }
                    cleanup.exceptionOrNull()?.let {
                        AppLogger.e(it, "TenantStateCleaner.clearAll threw at activation backstop")
                    }
                }

                // Save activation data via preferences
                val prefs = viewModel.activationPreferences
                // A new code is saved together with the credentials. A cold start or retry only
                // refreshes the credentials and leaves the stored code as it is.
                if (newCode) {
                    // Only persist the activation code on a brand-new activation.
                    prefs.saveActivation(
                        activationCode = code,
                        macAddress = data.macAddress,
                        portalUrl = data.portalUrl,
                        imageBaseUrl = data.imageBaseUrl,
                        logoBaseUrl = data.logoBaseUrl,
                        fullName = data.fullName,
                        endDate = data.endDate,
                    )
                } else {
                    prefs.saveCredentials(
                        macAddress = data.macAddress,
                        portalUrl = data.portalUrl,
                        imageBaseUrl = data.imageBaseUrl,
                        logoBaseUrl = data.logoBaseUrl,
                        fullName = data.fullName,
                        endDate = data.endDate,
                    )
                }

                // Save update info
                prefs.saveUpdateInfo(data.appUpdate)

                // Both values are read back straight from SharedPreferences under the keys
                // full_name and end_date, so the log shows what is actually stored rather than
                // what the response held.
                val savedFullName = prefs.sharedPreferences.getString("full_name", null)
                val savedEndDate = prefs.sharedPreferences.getString("end_date", null)
                AppLogger.i("Saved to prefs - fullName: $savedFullName, endDate: $savedEndDate")
                AppLogger.i("Now verifying MAC on Stalker portal...")
                // On a takeover the returned token is stored now, before portal verification, so
                // it is in place even if that check fails and the takeover heartbeat is restarted
                // below. The elapsed-realtime stamp is monotonic and unaffected by wall-clock
                // changes.
                if (takeover) {
                    val takeoverToken = data.sessionToken
                    if (takeoverToken != null) {
                        SessionTokenStore.getInstance(appContext).setSessionToken(takeoverToken)
                    }
                    Log.w("ShowBoxActivation", "takeover_activation_success")
                    TakeoverTracker.lastTakeoverElapsedRealtime = SystemClock.elapsedRealtime()
                }

                // Re-initialise the API client with a fresh session, then verify the MAC
                // on the portal.
                ApiClient.instance.reset()
                // The SessionManager is built after the preference writes above, so ApiClient is
                // initialised against the credentials just saved, and the same instance is handed
                // to the portal probe.
                val tempSessionManager = SessionManager(appContext)
                ApiClient.init(appContext, tempSessionManager)
                val portalResult = viewModel.runProbe(tempSessionManager)
                if (portalResult.isFailure) {
                    portalResult.exceptionOrNull()?.let {
                        AppLogger.e("Stalker verification failed: ${it.message}")
                    }
                    // A failure with no exception message falls back to a generic text, which the
                    // mapping below turns into PORTAL_ERROR.
                    val portalErrorMessage = portalResult.exceptionOrNull()?.message
                        ?: "Portal verification failed"
                    // The checks run in order and the first match wins.
                    // PORTAL_DISABLED:maintenance gives PORTAL_DISABLED with message maintenance.
                    // Account expired (404) gives EXPIRED because the expired test comes before
                    // the 404 test. MAC not found gives MAC_NOT_REGISTERED. Only the two prefixed
                    // forms have their prefix stripped.
                    val (portalErrorType, portalMessage) = when {
                        portalErrorMessage.startsWith("PORTAL_DISABLED:") ->
                            ActivationErrorType.PORTAL_DISABLED to
                                portalErrorMessage.removePrefix("PORTAL_DISABLED:")
                        portalErrorMessage.startsWith("PORTAL_BLOCKED:") ->
                            ActivationErrorType.BLOCKED to
                                portalErrorMessage.removePrefix("PORTAL_BLOCKED:")
                        portalErrorMessage.contains("expired", ignoreCase = true) ->
                            ActivationErrorType.EXPIRED to portalErrorMessage
                        portalErrorMessage.contains("not found", ignoreCase = true) ||
                            portalErrorMessage.contains("not registered", ignoreCase = true) ||
                            portalErrorMessage.contains("404", ignoreCase = true) ->
                            ActivationErrorType.MAC_NOT_REGISTERED to portalErrorMessage
                        else -> ActivationErrorType.PORTAL_ERROR to portalErrorMessage
                    }
                    // Saved activation data is wiped only when a freshly entered code turns out to
                    // be unregistered on the portal and this is not a takeover; a cold start or
                    // retry keeps what was stored.
                    if (portalErrorType == ActivationErrorType.MAC_NOT_REGISTERED && newCode && !takeover) {
                        viewModel.activationPreferences.clearActivation()
                    }
                    // A takeover keeps its heartbeat running even when the portal check fails.
                    if (takeover) {
                        // The pause is lifted and the heartbeat started with the server interval,
                        // or 20 seconds when it is null. The code is uppercased and then trimmed,
                        // so " ab12 " becomes AB12.
                        heartbeatScheduler.releaseAfterActivation2()
                        HeartbeatScheduler.getInstance(appContext)
                            .start(data.heartbeatIntervalSec ?: 20, code.uppercase().trim())
                        Log.w("ShowBoxActivation", "takeover_heartbeat_kept_alive_after_stalker_failure")
                    }
                    // On this path the caches below are left untouched, and the Error carries only
                    // the mapped type and message.
                    return ActivationResult.Error(
                        type = portalErrorType,
                        message = portalMessage,
                    )
                }
                AppLogger.i("Stalker verification successful!")

                // Cache genres from billing response
                if (data.genres != null) {
                    VodGenreCache.setAllGenres(data.genres)
                    AppLogger.i("Cached ${data.genres.size} genres from billing server")
                }

                // Cache actor and director names from billing response
                if (data.actors != null) {
                    // The in-memory actor cache is replaced first and then written under filesDir.
                    // A failed write is only logged and does not fail the activation.
                    ActorCache.replaceCache(data.actors)
                    AppLogger.i("Cached ${ActorCache.size()} actors from billing server")
                    try {
                        ActorCache.saveToDisk(appContext.filesDir)
                    } catch (e: Exception) {
                        AppLogger.e(e, "ActorCache: persist after setActors failed")
                    }
                }
                // Directors follow the same pattern: load into memory, persist under filesDir, and
                // log a failed write without failing the activation.
                if (data.directors != null) {
                    DirectorCache.load(data.directors)
                    AppLogger.i("Cached ${DirectorCache.size()} directors from billing server")
                    try {
                        DirectorCache.persistToDisk(appContext.filesDir)
                    } catch (e: Exception) {
                        AppLogger.e(e, "DirectorCache: persist after setDirectors failed")
                    }
                }

                // Store the services available to this account.
                GeoBlockChecker(appContext).saveAvailableServices(data.availableServices)

                // Store session_token and start the heartbeat scheduler; without a token
                // the app runs in legacy mode with no heartbeat.
                val sessionToken = data.sessionToken
                // The token is stored before the pause is lifted and the scheduler started, so the
                // heartbeat starts with the token in place. The code is normalised as in the
                // takeover path. On this path the release also runs a second time in finally.
                if (sessionToken != null) {
                    SessionTokenStore.getInstance(appContext).setSessionToken(sessionToken)
                    heartbeatScheduler.releaseAfterActivation2()
                    // Use intervalSec from response, fall back to default 20.
                    val intervalSec = data.heartbeatIntervalSec ?: 20
                    HeartbeatScheduler.getInstance(appContext)
                        .start(intervalSec, code.uppercase().trim())
                    AppLogger.i("session_token stored, heartbeat scheduler started (interval=${intervalSec}s)")
                } else {
                    AppLogger.w("Server returned 200 but no session_token — running in legacy mode (heartbeat NOT started)")
                }

                // The Success mirrors the saved credentials and returns the genre, actor and
                // director lists and the update info as received.
                return ActivationResult.Success(
                    macAddress = data.macAddress,
                    portalUrl = data.portalUrl,
                    imageBaseUrl = data.imageBaseUrl,
                    logoBaseUrl = data.logoBaseUrl,
                    fullName = data.fullName,
                    endDate = data.endDate,
                    genres = data.genres,
                    actors = data.actors,
                    directors = data.directors,
                    updateInfo = data.appUpdate,
                )
            } else {
                // Maps the body's error code for a 2xx reply that did not succeed. Suspended and
                // blocked both give BLOCKED. An unknown or null code, including a missing body,
                // gives SERVER_ERROR, and the message defaults to Activation failed.
                val errorType = when (body?.error) {
                    "suspended", "blocked" -> ActivationErrorType.BLOCKED
                    "expired" -> ActivationErrorType.EXPIRED
                    "invalid_code" -> ActivationErrorType.INVALID_CODE
                    else -> ActivationErrorType.SERVER_ERROR
                }
                val message = body?.message ?: "Activation failed"
                AppLogger.w("Activation failed: $errorType - $message")
                return ActivationResult.Error(type = errorType, message = message)
            }
        }

        // ── Parse error body for HTTP errors ──────────────────────────────────
        val errorBodyStr = response.errorBody()?.string()
        // The error body is read into a string once, because an OkHttp response body can only be
        // consumed once; it is null when there is no error body.
        AppLogger.e("Activation HTTP error: ${response.code()} - $errorBodyStr")

        if (errorBodyStr != null) {
            // A body that is not valid JSON for ActivationResponse is logged and treated as null.
            // Gson also returns null for an empty string. Either case drops to the generic server
            // error that carries the status code.
            val parsed = try {
                Gson().fromJson(errorBodyStr, ActivationResponse::class.java)
            } catch (e: Exception) {
                AppLogger.w("Failed to parse error body: ${e.message}")
                null
            }
            if (parsed != null) {
                // The HTTP status is combined with the body's `error` code; the
                // retryable statuses 429 and 503 are decided before the body's
                // error code is consulted on its own.
                val errorType: ActivationErrorType = when {
                    // The status-specific rules come first. A 423 with takeover_denied gives
                    // TAKEOVER_DENIED only when this call was a takeover; otherwise it matches
                    // nothing and ends as SERVER_ERROR. A 429 or 503 wins over any body code, so
                    // 429 with expired is RATE_LIMITED, while 403 with expired is EXPIRED.
                    response.code() == 423 && parsed.error == "active_elsewhere" ->
                        ActivationErrorType.ACTIVE_ELSEWHERE
                    response.code() == 423 && parsed.error == "takeover_denied" && takeover ->
                        ActivationErrorType.TAKEOVER_DENIED
                    response.code() == 403 && parsed.error == "lease_lost" ->
                        ActivationErrorType.LEASE_LOST
                    response.code() == 403 && parsed.error == "UNAUTHORIZED_CLIENT" ->
                        ActivationErrorType.UNAUTHORIZED_CLIENT
                    response.code() == 429 ->
                        ActivationErrorType.RATE_LIMITED
                    response.code() == 503 ->
                        ActivationErrorType.SERVICE_UNAVAILABLE
                    // Semantic body codes for everything else.
                    parsed.error == "expired" ->
                        ActivationErrorType.EXPIRED
                    // invalid_request is grouped with invalid_code as INVALID_CODE.
                    parsed.error == "invalid_code" || parsed.error == "invalid_request" ->
                        ActivationErrorType.INVALID_CODE
                    parsed.error == "blocked" || parsed.error == "suspended" ->
                        ActivationErrorType.BLOCKED
                    else -> ActivationErrorType.SERVER_ERROR
                }
                // A missing message falls back to Activation failed.
                val message = parsed.message ?: "Activation failed"
                AppLogger.w("Activation failed: $errorType - $message")
                // retryAfterSec is passed straight from the body. takeoverSupported is true only
                // for an explicit true, so null gives false. isTakeoverEviction marks a takeover
                // attempt that got 423 active_elsewhere.
                return ActivationResult.Error(
                    type = errorType,
                    message = message,
                    retryAfterSec = parsed.retryAfterSec,
                    holder = parsed.holder?.takeIf {
                        // A holder reported as this same device is logged and dropped.
                        if (it.isSameDevice) {
                            // Only the first eight characters of the masked device id are logged.
                            // Returning false makes takeIf yield null, so the result carries no
                            // holder.
                            Log.w(
                                "ShowBoxActivation",
                                "holder_is_same_device_anomaly " +
                                    "mask=${it.deviceIdMasked?.take(8)}",
                            )
                            false
                        } else true
                    },
                    takeoverSupported = parsed.takeoverSupported == true,
                    // The reason is only passed on for takeover_denied.
                    takeoverDeniedReason = if (errorType == ActivationErrorType.TAKEOVER_DENIED) {
                        parsed.reason
                    } else null,
                    isTakeoverEviction = this@PerformActivation.takeover &&
                        errorType == ActivationErrorType.ACTIVE_ELSEWHERE,
                )
            }
        }
        // Reached when there is no error body or it could not be parsed. For example, a 502 with
        // no body becomes SERVER_ERROR with the message Server error (502).
        return ActivationResult.Error(ActivationErrorType.SERVER_ERROR, "Server error (${response.code()})")

        // ── Handle known network/SSL/timeout exceptions ───────────────────────
    } catch (e: java.net.UnknownHostException) {
        AppLogger.e(e, "Network error during activation")
        // The URL is recomputed through billingUrlOrDefault because the local from the try is out
        // of scope here; a URL with no parsable host logs an empty host. Each network catch
        // returns errorCode network_exception, unlike the preflight codes.
        val host = Uri.parse(billingUrlOrDefault()).host
        Log.w("ShowBoxActivation", "activate_failed reason=unknown_host host=${host ?: ""}")
        return ActivationResult.Error(
            ActivationErrorType.NETWORK_ERROR, "No internet connection", errorCode = "network_exception"
        )
    } catch (e: javax.net.ssl.SSLHandshakeException) {
        AppLogger.e(e, "SSL handshake error during activation")
        val host = Uri.parse(billingUrlOrDefault()).host
        Log.w("ShowBoxActivation", "activate_failed reason=ssl host=${host ?: ""}")
        return ActivationResult.Error(
            ActivationErrorType.NETWORK_ERROR, "Unable to connect. Please check your internet connection and device date/time settings.", errorCode = "network_exception"
        )
    } catch (e: java.net.SocketTimeoutException) {
        // A timed-out takeover additionally logs the commit-uncertain marker, since the server may
        // already have applied it.
        AppLogger.e(e, "Socket timeout during activation")
        val host = Uri.parse(billingUrlOrDefault()).host
        Log.w("ShowBoxActivation", "activate_failed reason=timeout host=${host ?: ""}")
        // A timed-out takeover may or may not have been committed by the server.
        if (takeover) {
            Log.w("ShowBoxActivation", "takeover_timeout_commit_uncertain")
        }
        return ActivationResult.Error(
            ActivationErrorType.NETWORK_ERROR, "Connection timed out. Please check your internet connection.", errorCode = "network_exception"
        )
    } catch (e: java.net.ConnectException) {
        // ConnectException is a SocketException, so catching it here keeps refused connections out
        // of the broader socket test further down.
        AppLogger.e(e, "Connection refused during activation")
        val host = Uri.parse(billingUrlOrDefault()).host
        Log.w("ShowBoxActivation", "activate_failed reason=connect_refused host=${host ?: ""}")
        return ActivationResult.Error(
            ActivationErrorType.NETWORK_ERROR, "Unable to connect to the server. Please check your internet connection.", errorCode = "network_exception"
        )
    } catch (e: kotlinx.coroutines.CancellationException) {
        // Cancellation is rethrown ahead of the generic Exception catch, so a cancelled coroutine
        // is not turned into an UNKNOWN result; the finally still lifts the heartbeat pause.
        throw e
    } catch (e: Exception) {
        // ── SSL errors that arrive wrapped in other exceptions ──
        val causeStr = e.cause
        val messageStr = e.message ?: ""
        // An exception counts as SSL when its immediate cause is a handshake exception, or when
        // its message mentions SSL, certificate or chain in any letter case. Deeper causes are not
        // inspected. A message such as Chain validation failed lands here.
        if (causeStr is javax.net.ssl.SSLHandshakeException ||
            messageStr.contains("SSL", ignoreCase = true) ||
            messageStr.contains("certificate", ignoreCase = true) ||
            messageStr.contains("chain", ignoreCase = true)) {
            AppLogger.e(e, "SSL-related error during activation")
            val host = Uri.parse(billingUrlOrDefault()).host
            Log.w("ShowBoxActivation", "activate_failed reason=ssl_wrapped host=${host ?: ""}")
            return ActivationResult.Error(
                ActivationErrorType.NETWORK_ERROR,
                "Unable to connect. Please check your internet connection and device date/time settings.", errorCode = "network_exception"
            )
        }
        // Anything not matched as SSL is logged at error level before the network test.
        AppLogger.e(e, "Activation error: ${e.message}")
        // Other socket-level failures and timeout / connect messages are
        // reported as network errors instead of UNKNOWN.
        val isNetworkish = e is java.net.NoRouteToHostException ||
                e is java.net.SocketException ||
                messageStr.contains("timeout", ignoreCase = true) ||
                messageStr.contains("failed to connect", ignoreCase = true)
        // Because the SSL test runs first, a message such as SSL timeout is reported as
        // ssl_wrapped, not here. As in the timeout catch, takeovers log the commit-uncertain
        // marker.
        if (isNetworkish) {
            val nhost = Uri.parse(billingUrlOrDefault()).host
            Log.w("ShowBoxActivation", "activate_failed reason=network_other host=${nhost ?: ""}")
            if (takeover) Log.w("ShowBoxActivation", "takeover_timeout_commit_uncertain")
            return ActivationResult.Error(
                ActivationErrorType.NETWORK_ERROR,
                "Unable to connect to the server. Please check your internet connection.",
                errorCode = "network_exception",
            )
        }
        // Everything else becomes UNKNOWN, with no errorCode.
        return ActivationResult.Error(ActivationErrorType.UNKNOWN, "Something went wrong. Please try again.")
    } finally {
        // Always release the heartbeat pause, whatever the activation outcome.
        heartbeatScheduler.releaseAfterActivation2()
    }
    }

    /**
     * Uses the same fallback as the probe URL and supplies the host names for the exception logs.
     */
    private fun billingUrlOrDefault(): String =
        BillingApiClient.settingsProvider?.billingServerUrl
            ?: "https://billing.example"
}

/*
 * Checks a stored portal account by running a handshake, a watchdog ping, a profile fetch and a
 * genre fetch in that order, and returns the first failure as a Result with a user-facing message.
 * The handshake token is saved in the SessionManager before the later calls use it, and the MAC
 * from ApiClient is used for every request. Failures caused by the account itself carry a
 * PORTAL_DISABLED: or PORTAL_BLOCKED: prefix, so callers can tell them apart from plain connection
 * errors. Token-expiry redirects are turned off for the whole run and turned back on in the
 * finally block.
 */
package app.activation

import app.api.ApiClient
import app.api.TokenExpiryNotifier
import com.elrenix.mobile.api.fetchProfile
import com.elrenix.mobile.api.fetchTvGenres
import com.elrenix.mobile.api.handshake
import com.elrenix.mobile.api.watchdog
import app.session.SessionManager
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException
import logging.AppLogger
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

/**
 * Verifies the Stalker portal connection: handshake, watchdog, profile check
 * and a content access check by fetching TV genres.
 */
internal suspend fun ActivationViewModel.verifyStalkerConnection(sessionManager: SessionManager): Result<Boolean> {
        val logger = AppLogger
        
        // Suppress token-expiry redirects while verifying
        TokenExpiryNotifier.suppressRedirects()
        
    // suppressRedirects runs before this try, so the finally block pairs it with allowRedirects on
    // every exit, including the early returns and any exception caught below.
    return try {
            // The stored MAC and portal URL are only logged here; the requests below use
            // ApiClient's values instead.
            val macAddress = activationPreferences.macAddress
            val portalUrl = activationPreferences.portalUrl
        logger.info("=== STALKER VERIFICATION DEBUG ===")
            logger.info("Stored MAC: $macAddress")
            logger.info("Stored Portal: $portalUrl")
        
            val service = ApiClient.apiService
        // IMPORTANT: Use the MAC address that ApiClient is actually using
            val actualMac = ApiClient.macAddress
        logger.info("ApiClient MAC: $actualMac")
        
        // Step 1: Perform handshake to get token (MAC-only authentication)
        logger.info("Step 1: Performing handshake...")
                // A non-success HTTP status is handled just below, while thrown network or TLS
                // errors from this call go to the outer catch blocks.
                val handshakeResponse = service.handshake()
        
                if (!handshakeResponse.isSuccessful) {
                    val code = handshakeResponse.code()
                    // The error body is read as a string for logging only, and a missing body
                    // becomes an empty string.
                    val errorBody = handshakeResponse.errorBody()?.string() ?: ""
                    logger.error("Stalker handshake HTTP error: $code - $errorBody")
            
                    // Each status maps to a fixed message; for example 403 gives the subscription
                    // message, and 500 falls to the else branch as "Portal error (500)".
                    val errorMsg = when (code) {
                        401 -> "Authentication failed. Please contact your provider."
                        403 -> "Access denied. Your subscription may have expired."
                        404 -> "Account not found (404). Please contact your provider."
                        else -> "Portal error ($code). Please try again later."
                    }
                    return Result.failure(Exception(errorMsg))
                }
        
                // A missing body and a body with a null js field both end in the same generic
                // failure.
                val handshakeData = handshakeResponse.body()?.js
                if (handshakeData == null) {
                    logger.error("Stalker handshake returned null response")
                    return Result.failure(Exception("Portal verification failed"))
                }
        
        // Check not_valid field FIRST - this indicates MAC is not registered
                if (handshakeData.notValid == 1) {
                    logger.error("Stalker handshake failed: not_valid=1 - MAC '$actualMac' not registered on portal")
                    return Result.failure(Exception("Account not found. Please contact your provider."))
                }
        
                // Only exactly 0 lets verification continue. Since 1 was handled above, this
                // catches any other value, such as 2, with a generic message.
                if (handshakeData.notValid != 0) {
                    logger.error("Stalker handshake returned unexpected not_valid value: ${handshakeData.notValid}")
                    return Result.failure(Exception("Portal verification failed"))
                }
        
                val token = handshakeData.token
                val random = handshakeData.random
        // Only the first ten characters of the token are written to the log.
        logger.info("Handshake successful - token: ${token.take(10)}..., random: $random")
        
        // CRITICAL: Save the token to SessionManager so subsequent API calls use it
                sessionManager.saveSession(token, actualMac)
        logger.info("Token saved to SessionManager for subsequent API calls")
        
        // Step 2: Send watchdog to activate the session; failures are not fatal
        logger.info("Step 2: Sending watchdog to activate session...")
        try {
                    // Errors are caught locally so that a failed or unreachable watchdog never
                    // reaches the outer catch blocks and never stops verification.
                    val watchdogResponse = service.watchdog("Bearer $token")
            if (watchdogResponse.isSuccessful) {
                logger.info("Watchdog sent successfully")
            } else {
                        logger.warn("Watchdog failed: ${watchdogResponse.code()} - continuing anyway")
                    }
                } catch (e: Exception) {
                    logger.warn("Watchdog error: ${e.message} - continuing anyway")
                }
        
        // Step 3: Fetch profile to verify MAC is registered on portal
        logger.info("Step 3: Fetching profile to verify MAC registration...")
                // The serial comes from the MAC, and the signature combines it with the
                // handshake's random value, so this request depends on the handshake data fetched
                // above.
                val serialNumber = generateSerialNumber(actualMac)
                val signature = generateSignature(serialNumber, random)
                val authHeader = "Bearer $token"
                // The token goes both as a plain argument and inside the Bearer header.
                val profileResponse = service.fetchProfile(actualMac, token, serialNumber, signature, authHeader)
        
                if (!profileResponse.isSuccessful) {
                    val code = profileResponse.code()
                    val errorBody = profileResponse.errorBody()?.string() ?: ""
                    logger.error("Profile fetch HTTP error: $code - $errorBody")
            
                    // This uses the same mapping as the handshake, except that the 404 message
                    // leaves out the code.
                    val errorMsg = when (code) {
                        401 -> "Authentication failed. Please contact your provider."
                        403 -> "Access denied. Your subscription may have expired."
                        404 -> "Account not found. Please contact your provider."
                        else -> "Portal error ($code). Please try again later."
                    }
                    return Result.failure(Exception(errorMsg))
                }
        
                val profile = profileResponse.body()?.js
                if (profile == null) {
                    logger.error("Profile response is null")
                    return Result.failure(Exception("Portal verification failed"))
                }
        
        // Log all profile fields
        logger.info("=== PROFILE DATA DEBUG ===")
        logger.info("status (Int): ${profile.status}")
        logger.info("blocked (field): ${profile.blocked}")
        logger.info("block_msg: ${profile.blockMsg}")
        logger.info("msg: ${profile.msg}")
        logger.info("id: ${profile.id}")
        
        // Check blocked field - "0" means NOT blocked
        if (profile.blocked != "0") {
            logger.error("Profile returned blocked status: blocked=${profile.blocked}")
            return Result.failure(Exception("PORTAL_DISABLED:Your account is disabled. Please contact your provider."))
        }
        
        // Also check if there's an actual block_msg
        if (profile.blockMsg.isNotEmpty()) {
            logger.error("Profile returned block message: ${profile.blockMsg}")
            // Break tags, with or without spaces and a slash, become newlines first, then every
            // other tag is removed. For example "Expired<br/>Call us" becomes "Expired\nCall us".
            // If only tags were present, the default message is used instead.
            val cleanedMsg = profile.blockMsg
        .replace(Regex("<br\\s*/?>"), "\n")
        .replace(Regex("<[^>]+>"), "")
                    .trim()
            return Result.failure(Exception("PORTAL_BLOCKED:${cleanedMsg.ifEmpty { "Account blocked. Please contact your provider." }}"))
        }
        
        // Note: status field is NOT used for validation
        logger.info("Profile status field: ${profile.status} (not used for validation)")
        
        // An empty id is accepted, and both branches only log.
        if (profile.id.isEmpty()) {
                    logger.info("Profile has empty id - using MAC-only authentication (valid)")
        } else {
            logger.info("Profile verification successful - id: ${profile.id}, fullName: ${profile.fullName}")
        }
        
                // Step 4: Content access check - fetch TV genres
                logger.info("Step 4: Verifying content access by fetching TV genres...")
                try {
                    // No signature is sent for this request. A non-success status, or a js list
                    // that is null or empty, is treated as no access to content.
                    val genresResponse = service.fetchTvGenres(bearer = "Bearer $token", sign = null)
        
                    if (!genresResponse.isSuccessful) {
                        val code = genresResponse.code()
                        logger.error("Content access check failed: HTTP $code")
                        return Result.failure(Exception("PORTAL_DISABLED:Your subscription is inactive. Please contact your provider."))
                    }
        
                    val genres = genresResponse.body()?.js
                    if (genres.isNullOrEmpty()) {
                        logger.error("Content access check failed: No genres returned (js is null or empty)")
                        return Result.failure(Exception("PORTAL_DISABLED:Your subscription is inactive. Please contact your provider."))
                    }
        
                    logger.info("Content access verified: ${genres.size} TV genres available")
                } catch (e: JsonSyntaxException) {
                    logger.error("Content access check failed: Portal returned no access (js: false)")
                    return Result.failure(Exception("PORTAL_DISABLED:Your subscription is inactive. Please contact your provider."))
                } catch (e: MalformedJsonException) {
                    logger.error("Content access check failed: Portal returned invalid response (likely js: false)")
                    return Result.failure(Exception("PORTAL_DISABLED:Your subscription is inactive. Please contact your provider."))
                } catch (e: Exception) {
                    // Other errors during the content check do not block activation
                    logger.warn(e, "Content access check error (non-fatal) - continuing with activation")
                }
        
        // This is reached only when the handshake and profile checks passed and the genre check
        // did not report missing access.
        Result.success(true)
            
    } catch (e: UnknownHostException) {
        // A DNS failure during the handshake or the profile fetch ends up here.
        logger.error(e, "Network error during Stalker verification")
        Result.failure(Exception("Network error. Please check your internet connection."))
    } catch (e: SSLHandshakeException) {
        logger.error(e, "SSL error during Stalker verification")
        Result.failure(Exception("Unable to connect. Please check your internet connection and device date/time settings."))
    } catch (e: Exception) {
        // Other errors are classified by their cause and message text. For example, an exception
        // whose message contains "certificate" gets the date/time advice, and anything else gets
        // the generic server message.
        logger.error(e, "Stalker verification error")
        // Wrap SSL errors in user-friendly message
        val isSslError = e.cause is SSLHandshakeException || 
                        e.message?.contains("SSL", ignoreCase = true) == true ||
                        e.message?.contains("certificate", ignoreCase = true) == true ||
                        e.message?.contains("chain", ignoreCase = true) == true
        
        if (isSslError) {
            Result.failure(Exception("Unable to connect. Please check your internet connection and device date/time settings."))
        } else {
            Result.failure(Exception("Unable to connect to server. Please try again."))
        }
    } finally {
        // CRITICAL: Always re-enable TokenExpiryNotifier after verification
        TokenExpiryNotifier.allowRedirects()
    }
}

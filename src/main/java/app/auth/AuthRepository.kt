/*
 * Runs the portal login on the IO dispatcher and turns every outcome into a Result. A failed HTTP
 * call, a missing body, a nonzero notValid flag or an empty token each become a failure with a
 * message for the user. Any exception thrown on the way is logged and returned as the failure.
 */
package app.auth

import app.api.ApiClient
import app.session.SessionManager
import com.elrenix.mobile.api.handshake
import com.elrenix.mobile.api.watchdog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * Direct portal login with the stored MAC: a handshake whose token becomes the session token,
 * then a watchdog to open the session. Used by LoginViewModel.
 */
class AuthRepository(private val sessionManager: SessionManager) {

    suspend fun login(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val service = ApiClient.getApiService()
            val response = service.handshake()
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("Portal error (${response.code()})"))
            }
            val js = response.body()?.js
                ?: return@withContext Result.failure(Exception("Portal login failed"))
            if (js.notValid != 0 || js.token.isEmpty()) {
                return@withContext Result.failure(Exception("Account not found. Please contact your provider."))
            }
            // The session is saved before the watchdog call, so a failing watchdog is only logged
            // and the login still succeeds.
            sessionManager.saveSession(js.token, ApiClient.getMacAddress())
            try {
                service.watchdog("Bearer ${js.token}")
            } catch (e: Exception) {
                AppLogger.w("AuthRepository: watchdog after login failed: ${e.message}")
            }
            Result.success(true)
        } catch (e: Exception) {
            AppLogger.e(e, "AuthRepository: login failed")
            Result.failure(e)
        }
    }
}

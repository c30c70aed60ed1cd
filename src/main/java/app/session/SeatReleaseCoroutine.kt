/*
 * Sends a session-logout request built from the session token, a provider-supplied device id and a
 * signature hash, waits at most five seconds, and only logs the outcome. Network failures and
 * timeouts are neither returned nor thrown, so callers see nothing beyond the log line.
 */
package app.session

import android.content.Context
import android.util.Log
import app.api.BillingApiClient
import com.elrenix.mobile.data.models.SessionLogoutRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

class SeatReleaseCoroutine(
    private val reason: String,
    private val sessionToken: String,
    private val context: Context,
    private val deviceId: String
) {
    suspend operator fun invoke() {
        // null when the logout call doesn't finish within 5 seconds
        val code = withTimeoutOrNull(5_000L) {
            try {
                val api = BillingApiClient.api
                val sessionLogoutDeviceId = DeviceIdProvider.getDeviceId(context)
                val sessionLogoutSignatureHash = SignatureHash.signatureHash(context)
                val response = api.sessionLogout(
                    SessionLogoutRequest(
                        sessionToken = sessionToken,
                        deviceId = sessionLogoutDeviceId,
                        activationCode = deviceId,
                        appSignature = sessionLogoutSignatureHash
                    )
                )
                response.code()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("ShowBoxActivation", "session_logout_ex=${e.javaClass.simpleName}")
                -1
            }
        }
        // For example, a 403 logs status=403 with the stale-token note, while -1, a timeout (null)
        // and all other codes get no note.
        val hint = when (code) {
            403 -> " note=possible_stale_token"
            else -> ""
        }
        Log.w("ShowBoxActivation", "session_logout reason=$reason status=${code ?: "timeout"}$hint")
    }
}

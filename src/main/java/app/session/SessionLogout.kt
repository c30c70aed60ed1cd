package app.session

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Releases the seat lease on the billing server when the user logs out. Runs on its own scope so
 * the release outlives the screen that started it; the body is [SeatReleaseCoroutine].
 */
object SessionLogout {

    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Sends session_logout for [activationCode] and [sessionToken]; failures are only logged. */
    suspend fun releaseSession(reason: String, activationCode: String, context: Context, sessionToken: String) {
        SeatReleaseCoroutine(reason, sessionToken, context, activationCode)()
    }
}

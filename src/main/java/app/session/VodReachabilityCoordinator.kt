package app.session

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import logging.AppLogger
import app.repository.VodRepository
import app.repository.VodResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Probes whether VOD content is reachable and persists the outcome through
 * [GeoBlockChecker], notifying observers of [status] when the persisted state changes.
 */
object VodReachabilityCoordinator {

    /**
     * Read only after the enabled and token checks pass. If unset, the access error is caught and
     * logged.
     */
    lateinit var appContext: Context

    lateinit var sessionManager: SessionManager

    // Feature gate checked before any probe runs.
    @Volatile
    var enabled: Boolean = false

    internal val mutableStatus = MutableLiveData<Long>()

    /**
     * Emits whenever a probe changed the persisted blocked state, so observers can
     * re-read [GeoBlockChecker.isVodBlocked].
     */
    @JvmField
    val status: LiveData<Long> = mutableStatus

    /**
     * SupervisorJob keeps one failing child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val probeMutex = Mutex()

    /**
     * Self-gates on [enabled], a present token and [GeoBlockChecker.shouldProbe];
     * errors are logged and the last persisted state is kept.
     */
    suspend fun probeBlocking(session: SessionManager) {
        if (!enabled) return
        try {
            if (!session.hasToken()) return
            if (!GeoBlockChecker(appContext).shouldProbe()) return
            // The gates run outside the lock, so a queued caller still probes after the current
            // one finishes.
            probeMutex.withLock {
                runAndPersist(session, PROBE_TIMEOUT_MS)
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not swallowed by the generic catch below.
            throw e
        } catch (e: Exception) {
            AppLogger.error(e, "VodReachabilityCoordinator: probeBlocking error (keeping last-known state)")
        }
    }

    internal suspend fun runAndPersist(
        session: SessionManager,
        timeoutMs: Long,
    ) {
        val checker = GeoBlockChecker(appContext)
        // Captured first so that only an actual change triggers an emission.
        val currentBlocked = checker.isVodBlocked()
        val probeResult = withTimeoutOrNull(timeoutMs) {
            VodRepository(session).probeVodAccess()
        }
        // A timed-out or unknown result leaves the persisted state untouched.
        when (probeResult ?: VodResult.UNKNOWN) {
            VodResult.SUCCESS -> checker.setState(false)
            VodResult.UNAUTHORIZED -> checker.setState(true)
            else -> Unit
        }
        if (checker.isVodBlocked() == currentBlocked) return
        // LiveData.value may only be set on the main thread.
        withContext(Dispatchers.Main) {
            // The value is constant. Observers treat each emission as a signal to re-read the
            // state.
            mutableStatus.value = 1L
        }
    }

    /**
     * When this expires, withTimeoutOrNull returns null, which is handled as UNKNOWN.
     */
    private const val PROBE_TIMEOUT_MS = 10_000L
}

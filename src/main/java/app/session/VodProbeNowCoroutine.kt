package app.session

import kotlinx.coroutines.launch

/** Run a probe immediately. The probe lock is released when the pass ends. */
fun probeNow() {
    // Returns at once while a probe holds the lock. Calls are dropped, not queued.
    if (!VodReachabilityCoordinator.probeMutex.tryLock()) return
    scope.launch {
        try {
            VodReachabilityCoordinator.runAndPersist(VodReachabilityCoordinator.sessionManager, timeoutMs = 8_000L)
        } finally {
            VodReachabilityCoordinator.probeMutex.unlock()
        }
    }
}

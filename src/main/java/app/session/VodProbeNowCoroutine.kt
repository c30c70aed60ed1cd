package app.session

/**
 * Run a probe immediately. The caller has taken the probe lock (ShowBoxApplication.onStart does,
 * with tryLock, so calls are dropped, not queued); it is released when the pass ends.
 */
suspend fun VodReachabilityCoordinator.probeNow() {
        try {
            VodReachabilityCoordinator.runAndPersist(VodReachabilityCoordinator.sessionManager, timeoutMs = 8_000L)
        } finally {
            VodReachabilityCoordinator.probeMutex.unlock()
        }
}

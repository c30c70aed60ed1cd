package app.session

import kotlinx.coroutines.delay

/** Waits out the debounce interval, then pushes the pending changes. */
class DebouncedPushJob(private val manager: UserDataSyncManager) {
    /**
     * If cancelled during the delay, pending changes are not pushed by this run.
     */
    suspend operator fun invoke() {
        delay(manager.debounceMs)
        manager.processPendingChanges()
    }
}

/*
 * Cancels the given job and suspends until it has fully finished.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class AllDoneCollector(private val allDone: Job) {
    suspend fun collect(scope: CoroutineScope) {
        allDone.cancel()
        allDone.join()
    }
}

/*
 * Every 150 ms until its scope is cancelled, sums all segment progress slots and reports the total
 * to the downloader.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.concurrent.atomic.AtomicLongArray

class SpeedSampler(
    private val downloader: SegmentedDownloader,
    private val activeRun: AtomicLongArray
) {
    suspend fun sample(scope: CoroutineScope) {
        while (scope.isActive) {
            // The delay comes before the first read, so the first report arrives only after 150
            // ms.
            delay(150L)
            val current = SegmentedDownloader.sumProgress(activeRun)
            downloader.onBytes(current)
        }
    }
}

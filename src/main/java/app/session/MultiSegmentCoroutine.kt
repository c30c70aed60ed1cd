/*
 * Downloads the segments in parallel into one file channel while a sampler reports summed
 * progress, then judges whether the download finished. Each segment task fills its own slot of the
 * shared progress array, which the sampler sums. The sampler is cancelled and joined on every exit
 * path, under NonCancellable so that cancelling the caller cannot skip the join.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLongArray

class MultiSegmentCoroutine(
    private val segments: List<CompletedFailure.Segment>,
    private val downloader: SegmentedDownloader,
    private val progress: AtomicLongArray,
    private val channel: FileChannel,
    private val cancelled: AtomicBoolean
) {
    suspend fun run(scope: CoroutineScope): Boolean {
        // Children run in the downloader's context without its Job
        val deferred = segments.mapIndexed { index, seg ->
            scope.async(downloader.downloadScope.coroutineContext.minusKey(Job)) {
                SegmentWriter(downloader, channel, index, seg, progress, cancelled).write()
            }
        }
        val allDone = scope.launch(downloader.downloadScope.coroutineContext.minusKey(Job)) {
            SpeedSampler(downloader, progress).sample(this)
        }
        return try {
            val success = deferred.awaitAll().all { it }
            val segmentsComplete = segments.indices.all { progress[it] == segments[it].length }
            // The download counts as complete only if every task returned true, each slot equals
            // its segment length, and the sum equals totalLength. For example, lengths 40 and 60
            // need slots of 40 and 60, which sum to 100.
            val downloadComplete = success && segmentsComplete && SegmentedDownloader.sumProgress(progress) == downloader.totalLength
            if (downloadComplete) {
                withContext(NonCancellable) { AllDoneCollector(allDone).collect(scope) }
                // This is sent after the join, so no late sample can follow the final total.
                downloader.onBytes(downloader.totalLength)
                true
            } else {
                withContext(NonCancellable) { AllDoneCollector(allDone).collect(scope) }
                false
            }
        } catch (e: Throwable) {
            withContext(NonCancellable) { AllDoneCollector(allDone).collect(scope) }
            throw e
        }
    }
}

/*
 * Downloads one segment by handing the shared channel, the segment's progress-slot index and the
 * cancel flag to the downloader's segment loop, and returns that loop's success result.
 */
package app.session

import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLongArray

class SegmentWriter(
    private val downloader: SegmentedDownloader,
    private val channel: FileChannel,
    private val index: Int,
    private val segment: CompletedFailure.Segment,
    private val progress: AtomicLongArray,
    private val cancelled: AtomicBoolean
) {
    suspend fun write(): Boolean {
        return SegmentedDownloader.downloadSegmentLoop(downloader, channel, index, segment, progress, cancelled)
    }
}

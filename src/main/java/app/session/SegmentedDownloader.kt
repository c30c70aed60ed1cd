/*
 * Downloads one URL into a part file, either as several concurrent HTTP range requests written at
 * fixed offsets or as one resumable stream. download picks the mode from range support and total
 * size. When a server ignores a range, it truncates the file and falls back from segments to a
 * single stream. Segment coroutines share one FileChannel, an AtomicLongArray of per-segment byte
 * counts, a done flag and the activeCalls set, so one segment can stop the others. Both modes
 * retry under an attempt limit of three and a round cap from CompletedFailure.maxRounds, and
 * report an Outcome plus log lines.
 */
package app.session

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLongArray
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * In the single-stream path onBytes receives the absolute file position after each chunk, not a
 * delta. now feeds the elapsed_ms log fields. A call that activeRun refuses to track ends the
 * current loop as a cancel.
 */
class SegmentedDownloader(
    val client: OkHttpClient,
    val url: String,
    val partFile: File,
    val totalLength: Long,
    val supportsRange: Boolean,
    val onBytes: (Long) -> Unit,
    val scope: CoroutineScope,
    val activeRun: CallTracker,
    val log: (String) -> Unit,
    val now: () -> Long
) {
    /**
     * Opens with CREATE and WRITE but without TRUNCATE_EXISTING, so bytes already in the part file
     * survive; singleStream's resume depends on that, since it takes its offset from the file
     * length.
     */
    val openChannel: (File) -> FileChannel = {
        FileChannel.open(it.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
    }
    /**
     * Passed with a byte count to CompletedFailure.maxRounds to set each loop's round cap; it is
     * not the read buffer size, which is 64 KiB in both copy methods.
     */
    val chunkSize = 256 * 1024L
    /**
     * Calls currently executing for segments; the copy-on-write set lets cancelOthers iterate
     * while other segment coroutines add and remove entries. Single-stream calls are never added
     * here.
     */
    val activeCalls = CopyOnWriteArraySet<Call>()

    /** The scope whose dispatcher the segment writers and the progress sampler run on. */
    val downloadScope: CoroutineScope get() = scope

    /**
     * Result of either mode: bytesWritten is the summed segment progress or the final file
     * position, totalBytes is 0 when the size is unknown, and failureReason is null exactly when
     * success is true.
     */
    data class Outcome(
        val success: Boolean,
        val bytesWritten: Long,
        val totalBytes: Long,
        val completion: CompletedFailure.Completion,
        val usedSingleStream: Boolean,
        val failureReason: String?
    )

    /**
     * Thrown by a segment when the response does not satisfy the requested range; it escapes
     * multiSegment, and download catches it to switch to a single stream.
     */
    class RangeNotHonoredException(msg: String) : Exception(msg)
    /**
     * Wraps channel write failures; because it is not an IOException, the segment loop handles it
     * apart from network errors and restarts the segment from zero.
     */
    class WriteException(cause: Throwable) : Exception(cause)

    // Cancels every in-flight call except the given one.
    fun cancelOthers(except: Call) {
        for (call in activeCalls) {
            // Cancel failures are swallowed so that one bad call does not leave the remaining
            // calls running.
            if (call != except) try { call.cancel() } catch (_: Throwable) {}
        }
    }

    suspend fun download(): Outcome {
        val start = now()
        val segments = mutableListOf<CompletedFailure.Segment>()

        if (supportsRange && totalLength > 0) {
            // One segment per 512 KiB, capped at four: 3 MiB gives 3145728 / 524288 = 6, so four
            // segments; 1.5 MiB gives three; below 1 MiB the count is 0 or 1 and the single stream
            // is used.
            val far = min(4L, totalLength / 524288L)
            val segCount = far.toInt()
            if (segCount >= 2) {
                // Integer division leaves a remainder that the last segment absorbs: for 1048577
                // bytes, segment 0 is 0..524287 and segment 1 is 524288..1048576. End offsets are
                // inclusive.
                val segSize = totalLength / segCount
                for (i in 0 until segCount) {
                    val s = i * segSize
                    val e = if (i == segCount - 1) totalLength - 1 else s + segSize - 1
                    segments.add(CompletedFailure.Segment(s, e))
                }
            }
        }

        if (segments.size < 2) {
            // With supportsRange true and a positive total, this is reached only when the size
            // gave fewer than two segments, hence too_small.
            val reason = when {
                !supportsRange -> "no_range_support"
                totalLength <= 0 -> "unknown_total"
                else -> "too_small"
            }
            log("mode=single_stream reason=$reason total=$totalLength")
            return singleStream(start)
        }

        log("mode=multi_segment segments=${segments.size} total=$totalLength")
        return try {
            multiSegment(segments, start)
        } catch (e: RangeNotHonoredException) {
            log("fallback_handoff cause=range_not_honored detail=${e.message}")
            // multiSegment pre-sized the file to totalLength, so without this truncation
            // singleStream would read that length as existing progress and request a range
            // starting at the end. A failed truncation is ignored.
            val was = if (partFile.exists()) partFile.length() else 0L
            try { RandomAccessFile(partFile, "rw").use { it.setLength(0) } } catch (_: Throwable) {}
            log("part_truncated_for_fallback was=$was")
            singleStream(start)
        }
    }

    suspend fun multiSegment(segments: List<CompletedFailure.Segment>, start: Long): Outcome {
        // Pre-sizing the file lets every segment write at its absolute offset without depending on
        // the others.
        RandomAccessFile(partFile, "rw").use { it.setLength(totalLength) }
        // Slot i counts the bytes written for segment i, which also fixes where that segment's
        // next write and next Range start.
        val segProgress = AtomicLongArray(segments.size)
        // Shared stop flag, set by a segment that sees a range not honored; the other segments
        // return false at their next check.
        val done = AtomicBoolean(false)
        val channel = openChannel(partFile)
        // All segments run concurrently; the channel is released on every exit.
        val ok = try {
            // coroutineScope does not return until the work started in it has finished, and an
            // exception thrown inside passes through the finally below, so the channel is closed
            // before download sees it.
            coroutineScope {
                MultiSegmentCoroutine(segments, this@SegmentedDownloader, segProgress, channel, done).run(this)
            }
        } finally {
            try {
                channel.close()
            } catch (_: Throwable) {}
            // Leaves no call registered once the segments end, whatever the exit path.
            activeCalls.clear()
        }

        // Progress is summed rather than read from the file, because the file length was fixed at
        // totalLength up front and says nothing about what arrived.
        val finalLength = sumProgress(segProgress)
        val completion = CompletedFailure.complete(finalLength, totalLength)
        val elapsed = now() - start
        log("multi_segment_done ok=$ok final_length=$finalLength expected=$totalLength " +
            "completion=${completion.label} elapsed_ms=$elapsed")

        // ok alone is not enough: success also requires the summed bytes to compare as COMPLETE
        // against totalLength.
        return Outcome(
            success = ok && completion == CompletedFailure.Completion.COMPLETE,
            bytesWritten = finalLength,
            totalBytes = totalLength,
            completion = completion,
            usedSingleStream = false,
            failureReason = if (!ok || completion != CompletedFailure.Completion.COMPLETE) "segments_${completion.label}" else null
        )
    }

    // One segment, retried until its [start,end] range is fully written or the
    // budget runs out. Every round resumes from this segment's current progress.
    // Returns true once the range is fully written, false on budget exhaustion or cancel.
    suspend fun downloadSegmentLoop(
        channel: FileChannel,
        index: Int,
        seg: CompletedFailure.Segment,
        progress: AtomicLongArray,
        done: AtomicBoolean
    ): Boolean {
        val maxRounds = CompletedFailure.maxRounds(seg.length, chunkSize)
        var rounds = 0
        var attempts = 0
        // attempts counts consecutive rounds without progress and resets whenever bytes arrive.
        // rounds counts every request, so a server that sends a few bytes each time is still
        // stopped by maxRounds.
        while (attempts < 3 && rounds < maxRounds) {
            val round = rounds + 1
            coroutineContext.ensureActive()
            if (done.get()) return false
            val pos = progress.get(index)
            if (pos >= seg.length) return true
            // Resumes inside the segment: for a segment 786432..1572863 with 100000 bytes done,
            // the header becomes bytes=886432-1572863.
            val from = seg.start + pos
            val req = Request.Builder()
                .url(url)
                .addHeader("Range", "bytes=$from-${seg.end}")
                .addHeader("Accept-Encoding", "identity")
                .build()
            val call = client.newCall(req)
            // A refused track ends the segment as if it had been cancelled.
            if (!activeRun.track(call)) return false
            activeCalls.add(call)
            try {
                // Checked again after registering: if cancelOthers ran before this call was added,
                // it missed this call, and this check stops it from executing.
                if (done.get()) return false
                call.execute().use { resp ->
                    val contentRange = resp.header("Content-Range")
                    val range = CompletedFailure.parseContentRange(contentRange)
                    if (!CompletedFailure.rangeHonored(resp.code, from, totalLength, range)) {
                        // Set before cancelling, so the segments whose calls fail see done and
                        // skip their retry delay.
                        done.set(true)
                        cancelOthers(call)
                        val detail = "segment=$index code=${resp.code} content_range=$contentRange " +
                            "want_start=$from want_total=$totalLength"
                        log("range_not_honored $detail")
                        throw RangeNotHonoredException(detail)
                    }
                    // Only logged; copyBody's cap on the remaining bytes already keeps a longer
                    // range from spilling into the next segment.
                    if (CompletedFailure.endMismatch(range, seg.end)) {
                        log("range_end_mismatch segment=$index want_end=${seg.end} got_end=${range?.first}")
                    }
                    val body = resp.body ?: throw IOException("empty body")
                    copyBody(body, channel, index, seg, progress)
                }
                if (progress.get(index) >= seg.length) {
                    log("segment_done index=$index bytes=${progress.get(index)}"); return true
                }
                // Any progress since pos resets the attempt count, so only consecutive empty
                // rounds exhaust it.
                if (progress.get(index) > pos) {
                    log("segment_partial index=$index have=${progress.get(index)} want=${seg.length} round=$round")
                    attempts = 0
                } else {
                    attempts++
                    log("segment_short index=$index have=${progress.get(index)} want=${seg.length} attempt=$attempts")
                    if (attempts < 3) delay(1000L)
                }
            } catch (e: RangeNotHonoredException) {
                throw e  // protocol contract breach, not a transient retry
            } catch (e: WriteException) {
                // A failed write invalidates this segment's progress: restart it from its start.
                progress.set(index, 0L)
                // A restart counts as a failed attempt even if bytes had been written, since those
                // bytes are discarded.
                attempts++
                log("segment_restart index=$index attempt=$attempts cause=${e.cause?.javaClass?.simpleName}")
                if (attempts < 3) delay(1000L)
            } catch (e: IOException) {
                // The body copy may have written bytes before the error; progress past pos counts
                // as a productive round.
                if (progress.get(index) <= pos) {
                    attempts++
                    log("segment_io_error index=$index attempt=$attempts cls=${e.javaClass.simpleName}")
                } else {
                    log("segment_io_progress index=$index have=${progress.get(index)} want=${seg.length} " +
                        "round=$round cls=${e.javaClass.simpleName}")
                    attempts = 0
                }
                // No delay once done is set, so cancelled siblings reach the done check and exit
                // promptly.
                if (!done.get() && attempts < 3) delay(1000L)
            } finally {
                // Removed before the tracker is released, so cancelOthers no longer sees a
                // finished call.
                activeCalls.remove(call)
                activeRun.untrack(call)  // always release the tracker slot with the call
            }
            rounds = round
        }
        // BOTH when the round cap and the attempt limit ran out together, otherwise whichever one
        // ended the loop.
        val cause = if (rounds >= maxRounds && attempts >= 3) CompletedFailure.ExhaustionCause.BOTH
        else if (rounds >= maxRounds) CompletedFailure.ExhaustionCause.ROUNDS
        else CompletedFailure.ExhaustionCause.ATTEMPTS
        log("segment_budget_exhausted index=$index cause=${cause.label} have=${progress.get(index)} " +
            "want=${seg.length} attempt=$attempts rounds=$rounds max_rounds=$maxRounds")
        return false
    }

    // Streaming write straight into the shared FileChannel at each chunk's
    // absolute position; `progress` is advanced by the exact count each write
    // reports, and writes never go past this segment's remaining bytes.
    suspend fun copyBody(
        body: ResponseBody,
        channel: FileChannel,
        index: Int,
        seg: CompletedFailure.Segment,
        progress: AtomicLongArray
    ) {
        val buf = ByteArray(65536)
        body.byteStream().use { input ->
            while (true) {
                coroutineContext.ensureActive()
                // Recomputed from the shared counter before every read, so no write extends past
                // seg.end.
                val remaining = seg.length - progress.get(index)
                if (remaining <= 0) {
                    // Segment already complete: discard at most 1 MiB of what is left in the body.
                    val sink = ByteArray(8192)
                    var drained = 0L
                    while (drained < 1048576L) {
                        // A read error while discarding ends the drain quietly, since the segment
                        // is already whole.
                        val d = try { input.read(sink) } catch (_: IOException) { break }
                        if (d == -1) break
                        drained += d.toLong()
                    }
                    return
                }
                val r = input.read(buf)
                if (r == -1) return
                if (r == 0) continue
                // Clamps an overlong body: with 1000 bytes remaining and 65536 read, only 1000 are
                // written and the rest are dropped; the next pass then finds remaining at 0.
                val n = min(r.toLong(), remaining).toInt()
                val writeBuf = ByteBuffer.wrap(buf, 0, n)
                while (writeBuf.hasRemaining()) {
                    // The offset comes from progress on each pass, so after a partial write the
                    // next write starts just past the bytes already recorded.
                    val writeAt = seg.start + progress.get(index)
                    val written = try {
                        channel.write(writeBuf, writeAt)  // positional write: all segments may use one channel concurrently
                    } catch (e: IOException) {
                        throw WriteException(e)
                    }
                    // A zero-length write would loop forever, so it is treated as a write failure.
                    if (written <= 0) throw WriteException(IOException("non-advancing write at $writeAt"))
                    // progress advances only by what reached the channel, which keeps it equal to
                    // this segment's bytes on disk.
                    progress.addAndGet(index, written.toLong())
                }
            }
        }
    }

    suspend fun singleStream(start: Long): Outcome {
        val channel = openChannel(partFile)
        var reason = "exhausted_retries"
        val existing = if (partFile.exists()) partFile.length() else 0L
        // The round cap covers only the bytes still missing when this call starts.
        val maxRounds = CompletedFailure.maxRounds(totalLength - existing, chunkSize)
        var rounds = 0
        var attempts = 0
        try {
            while (attempts < 3 && rounds < maxRounds) {
                coroutineContext.ensureActive()
                val round = rounds + 1
                // The offset is the file length at the start of each round, so whatever earlier
                // rounds wrote is resumed rather than fetched again; 0 sends a plain request
                // without Range.
                val offset = if (partFile.exists()) partFile.length() else 0L
                val builder = Request.Builder().url(url).addHeader("Accept-Encoding", "identity")
                if (offset > 0) builder.addHeader("Range", "bytes=$offset-")
                val call = client.newCall(builder.build())
                if (!activeRun.track(call)) {
                    // The partial file is left as it is and reported with its current offset.
                    val cancelled = failedOutcome("cancelled", offset)
                    try { channel.close() } catch (_: Throwable) {}
                    return cancelled
                }
                var have = offset
                var want = -1L
                var retry = false
                // Set only for 404 or 410, which end the whole download instead of retrying.
                var withdrawn: Outcome? = null
                try {
                    call.execute().use { resp ->
                        val range = CompletedFailure.parseContentRange(resp.header("Content-Range"))
                        val decision = CompletedFailure.decide(resp.code, offset, totalLength, range)
                        log("single_stream_decision code=${resp.code} existing=$offset action=${decision.label}")
                        val body = resp.body ?: throw IOException("empty body")
                        val advertised = body.contentLength().takeIf { it > 0L }
                        var expected = totalLength
                        val writeAt = when (decision) {
                            CompletedFailure.Decision.RESUME -> {
                                // Prefers range.second, then offset plus the advertised body
                                // length, then the known total, else -1 for unknown. For example,
                                // offset 1000 with no Content-Range and 4000 advertised gives want
                                // 5000.
                                want = range?.second
                                    ?: if (advertised != null) offset + advertised else if (expected > 0L) expected else -1L
                                offset
                            }
                            CompletedFailure.Decision.RESTART -> {
                                // The existing bytes are dropped first. A non-200 answer is then
                                // retried, and the next round, finding length 0, sends no Range
                                // header.
                                channel.truncate(0L)
                                if (resp.code != 200) {
                                    reason = "restart_${resp.code}"
                                    log("single_stream_restart_reissue code=${resp.code}")
                                    retry = true
                                    return@use
                                }
                                // A known total wins over the body's length; the advertised length
                                // is used only when no total was known, and otherwise want stays
                                // -1.
                                if (expected > 0L) {
                                    if (advertised != null && advertised != expected) {
                                        log("single_stream_size_disagreement probed=$expected advertised=$advertised using=probed")
                                    }
                                } else if (advertised != null) {
                                    expected = advertised
                                } else {
                                    expected = -1L
                                }
                                want = expected
                                0L
                            }
                            CompletedFailure.Decision.ERROR -> {
                                // 404 and 410 end the download as withdrawn; every other error
                                // status is retried within the attempt limit.
                                if (resp.code != 404 && resp.code != 410) {
                                    reason = "http_${resp.code}"
                                    log("single_stream_http_error code=${resp.code}")
                                    retry = true
                                    return@use
                                }
                                log("single_stream_withdrawn code=${resp.code}")
                                withdrawn = failedOutcome("http_${resp.code}", offset)
                                return@use
                            }
                        }
                        // copyStream returns writeAt plus the bytes it wrote, which becomes the
                        // file's end position for the completion check.
                        have = copyStream(body, channel, writeAt)
                    }
                } catch (e: IOException) {
                    reason = "io_${e.javaClass.simpleName}"
                    // Progress is judged from the file on disk, because copyStream's position is
                    // lost with the exception.
                    val current = if (partFile.exists()) partFile.length() else 0L
                    if (current > offset) {
                        log("single_stream_io_progress have=$current round=$round cls=${e.javaClass.simpleName}")
                        attempts = 0
                    } else {
                        attempts++
                        log("single_stream_io_error attempt=$attempts cls=${e.javaClass.simpleName}")
                    }
                    if (attempts < 3) delay(1000L)
                    rounds = round
                    continue
                } finally {
                    activeRun.untrack(call)
                }
                // return@use leaves only the response block, so the withdrawn and retry flags
                // carry the decision out to the loop.
                withdrawn?.let {
                    channel.close()
                    return it
                }
                // A reissued restart or a retryable HTTP error always uses up one attempt.
                if (retry) {
                    attempts++
                    if (attempts < 3) delay(1000L)
                    rounds = round
                    continue
                }
                // have is the end position compared with want: a resume at 1000 that writes 2000
                // bytes gives have 3000, which is SHORT against want 5000. Since 3000 > 1000, the
                // next round resumes at 3000 without using an attempt.
                val completion = CompletedFailure.complete(have, want)
                when (completion) {
                    CompletedFailure.Completion.SHORT -> {
                        if (have > offset) {
                            reason = "partial"
                            log("single_stream_partial have=$have want=$want round=$round")
                            rounds = round
                            attempts = 0
                            continue
                        }
                        attempts++
                        reason = "truncated"
                        log("single_stream_truncated have=$have want=$want attempt=$attempts")
                        if (attempts < 3) delay(1000L)
                        rounds = round
                        continue
                    }
                    CompletedFailure.Completion.OVERSIZED -> {
                        // A body larger than expected invalidates the whole file, so the next
                        // round starts from zero.
                        channel.truncate(0L)
                        attempts++
                        reason = "oversized"
                        log("single_stream_oversized have=$have want=$want attempt=$attempts")
                        if (attempts < 3) delay(1000L)
                        rounds = round
                        continue
                    }
                    // UNKNOWN also counts as success; totalBytes is then reported as 0 whenever
                    // want is not positive.
                    CompletedFailure.Completion.COMPLETE, CompletedFailure.Completion.UNKNOWN -> {
                        onBytes(have)
                        log("single_stream_done final_length=$have expected=$want completion=${completion.label} " +
                            "elapsed_ms=${now() - start}")
                        val outcome = Outcome(true, have, if (want > 0L) want else 0L, completion, true, null)
                        try { channel.close() } catch (_: Throwable) {}
                        return outcome
                    }
                    else -> {
                        // Any other completion uses up a round but not an attempt.
                        rounds = round
                        continue
                    }
                }
            }
            val cause = if (rounds >= maxRounds && attempts >= 3) CompletedFailure.ExhaustionCause.BOTH
            else if (rounds >= maxRounds) CompletedFailure.ExhaustionCause.ROUNDS
            else CompletedFailure.ExhaustionCause.ATTEMPTS
            log("single_stream_budget_exhausted cause=${cause.label} attempt=$attempts rounds=$rounds " +
                "max_rounds=$maxRounds reason=$reason")
            // Reports the file's current length as bytes written, whatever the last round
            // produced.
            val outcome = failedOutcome(reason, if (partFile.exists()) partFile.length() else 0L)
            try { channel.close() } catch (_: Throwable) {}
            return outcome
        } catch (t: Throwable) {
            try { channel.close() } catch (_: Throwable) {}
            throw t
        }
    }

    // Streams the body into the channel from `start`, reporting the running
    // position after each chunk; returns the final position.
    suspend fun copyStream(body: ResponseBody, channel: FileChannel, start: Long): Long {
        val buf = ByteArray(65536)
        var pos = start
        body.byteStream().use { input ->
            while (true) {
                coroutineContext.ensureActive()
                val r = input.read(buf)
                if (r == -1) break
                if (r == 0) continue
                // offset tracks progress within this chunk, so after a partial write the next
                // write continues at the right file position.
                var offset = 0
                val writeBuf = java.nio.ByteBuffer.wrap(buf, 0, r)
                while (writeBuf.hasRemaining()) {
                    val written = channel.write(writeBuf, pos + offset.toLong())
                    // This is a plain IOException, so singleStream handles it like a network
                    // error.
                    if (written <= 0) throw IOException("non-advancing write at ${pos + offset}")
                    offset += written
                }
                pos += r
                // Reports the absolute position, not the size of the chunk.
                onBytes(pos)
            }
        }
        return pos
    }

    /**
     * Always marks the result as single-stream; totalBytes clamps an unknown total to 0, while
     * completion is still computed against the raw totalLength.
     */
    fun failedOutcome(reason: String, writtenSoFar: Long): Outcome {
        val total = if (totalLength > 0) totalLength else 0L
        return Outcome(
            success = false,
            bytesWritten = writtenSoFar,
            totalBytes = total,
            completion = CompletedFailure.complete(writtenSoFar, totalLength),
            usedSingleStream = true,
            failureReason = reason
        )
    }

    companion object {
        /** One segment of [downloader], as SegmentWriter and the segment continuation call it. */
        @JvmStatic
        suspend fun downloadSegmentLoop(
            downloader: SegmentedDownloader,
            channel: FileChannel,
            index: Int,
            seg: CompletedFailure.Segment,
            progress: AtomicLongArray,
            done: AtomicBoolean
        ): Boolean = downloader.downloadSegmentLoop(channel, index, seg, progress, done)

        /**
         * Sum of per-segment bytes written, as recorded in the AtomicLongArray.
         */
        @JvmStatic
        fun sumProgress(segProgress: AtomicLongArray): Long {
            // Read after the segments finish, so each slot holds its final count; a segment
            // restarted after a write failure contributes only what it rewrote.
            var sum = 0L
            for (i in 0 until segProgress.length()) sum += segProgress.get(i)
            return sum
        }
    }
}

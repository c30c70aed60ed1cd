package app.session

import android.os.SystemClock
import android.util.Log

/**
 * Coordinator for the app's self-update flow.
 */
class UpdateManager {

    /** Forwards (downloaded, total) byte counts to [progress]. */
    private fun byteProgress(progress: DownloadProgress): (Long, Long) -> Unit =
        { downloaded, total -> progress.report(downloaded, total) }

    /** Forwards downloaded byte counts to [progress] against a fixed [total]. */
    private fun byteProgress(progress: DownloadProgress, total: Long): (Long) -> Unit =
        { downloaded -> progress.report(downloaded, total) }

    /** Logs a message tagged with the update run id. */
    private fun runLogger(runId: Long): (String) -> Unit =
        { Log.w("ShowBoxUpdate", "run=$runId $it") }

    /** Monotonic clock used for progress timing. */
    private val elapsedClock: () -> Long = { SystemClock.elapsedRealtime() }

    /** Emits a full progress event (percent, downloaded bytes, total bytes) to [sink]. */
    private fun progressListener(sink: UpdateSink): (Int, Long, Long) -> Unit =
        { percent, downloaded, total -> emit(sink, UpdateEvent.Progress(percent, downloaded, total)) }

    /** Emits a percent-only progress event to [sink]; byte counts are ignored. */
    private fun percentListener(sink: UpdateSink): (Int, Long, Long) -> Unit =
        { percent, _, _ -> emit(sink, UpdateEvent.PercentProgress(percent)) }
}

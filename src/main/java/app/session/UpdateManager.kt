/*
 * Downloads, verifies and installs an app update, reporting each stage as an event that
 * postProgress delivers on the main thread. runInternal checks the update record (HTTPS URL,
 * Android level, newer version code) and reuses an apk already on disk when its size, digest and
 * signer allow it. Otherwise it probes the size with HEAD, checks free space, downloads into a
 * .part file through SegmentedDownloader, compares the file's SHA-256 with the published one and
 * renames it into place. installViaPackageInstaller copies the apk into a PackageInstaller
 * session, records the attempt in InstallAttemptStore and commits; it falls back to ApkInstaller
 * when a step before the commit fails. The sweep functions delete old apk, part and filtered
 * files, and cleanupStaleFiles and sweepColdStart do so only after tryLock on
 * UpdateRunState.logger succeeds.
 */
package app.session

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.AppUpdateInfo
import com.elrenix.mobile.utils.InstallConfirmActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import logging.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import app.runner.ComparisonUtils
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coordinator for the app's self-update flow.
 */
class UpdateManager(private val context: Context) {

    /**
     * The progress fields are percentages from 0 to 100. In runInternal and its helpers,
     * Failed.fatal is true for storage, cleartext-URL, signature, withdrawn-download, unverifiable
     * and free-space refusals, and false for the other failures.
     */
    sealed class UpdateEvent {
        object Idle : UpdateEvent()
        data class Downloading(val progress: Int, val downloadedBytes: Long, val totalBytes: Long) : UpdateEvent()
        data class Verifying(val progress: Int) : UpdateEvent()
        data class PreparingInstall(
            val progress: Int,
            val copiedBytes: Long,
            val totalBytes: Long,
            val finalizing: Boolean = false
        ) : UpdateEvent()
        data class Failed(val message: String, val fatal: Boolean = false) : UpdateEvent()
        /**
         * handle is null when the install went through the ApkInstaller fallback, because no
         * session id and nonce identify that attempt.
         */
        data class InstallDispatched(val handle: InstallAttemptId?) : UpdateEvent()

        /** Older names of the events: Error = Failed, Progress = Downloading, PercentProgress = Verifying. */
        companion object {
            fun Error(message: String, fatal: Boolean = false) = Failed(message, fatal)
            fun Progress(progress: Int, downloadedBytes: Long, totalBytes: Long) = Downloading(progress, downloadedBytes, totalBytes)
            fun PercentProgress(progress: Int) = Verifying(progress)
        }
    }

    /**
     * Events sent through postProgress arrive on the main thread.
     */
    interface UpdateSink {
        fun onEvent(event: UpdateEvent)
        /**
         * The default does nothing, so a plain sink only has to implement onEvent.
         */
        fun onTick(runId: Long) {}
    }

    /** The sink as the update overlay implements it: the run id first, then every event. */
    interface ProgressListener : UpdateSink {
        fun onRunStarted(runId: Long)
        fun onStateChanged(event: UpdateEvent)
        override fun onEvent(event: UpdateEvent) = onStateChanged(event)
        /**
         * onTick is routed to onRunStarted, so a ProgressListener receives the run id through the
         * tick callback.
         */
        override fun onTick(runId: Long) = onRunStarted(runId)
    }

    /**
     * Redirects are not followed. A URL that answers with a redirect ends as a non-200 response,
     * so the HTTPS check in runInternal applies to the host that actually serves the bytes.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()
    /**
     * Lets postProgress queue events onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Accounting-only tracker: byte observations drive UI progress and an
     * overshoot diagnostic. NOT a validity gate — validity is the SHA-256.
     */
    class ProgressTracker(
        private val runId: Long,
        private val reporter: (Int, Long, Long) -> Unit
    ) {
        // Per-tracker state: the overshoot is logged at most once, and the last percent and time
        // gate repeated reports.
        private var overshootLogged = false
        private var lastPercent = -1
        private var lastReportMillis = 0L

        // Example: 512 of 2048 bytes gives 25 percent. A second 25 within 150 ms is dropped, but
        // 26 is sent at once. Byte counts above total are clamped to total for display.
        fun report(downloaded: Long, total: Long) {
            if (total > 0 && downloaded > total && !overshootLogged) {
                overshootLogged = true
                Log.e(Tag, "run=$runId accounting_overshoot raw=$downloaded total=$total")
            }
            // An unknown total (0 or less) always reports 0 percent and passes the raw byte count
            // on unchanged.
            val percent = if (total <= 0 || downloaded <= 0) {
                0
            } else {
                ((downloaded * 100) / total).toInt().coerceIn(0, 100)
            }
            // Change-gated: throttle identical percents to one report/150ms.
            val now = SystemClock.elapsedRealtime()
            // The first report always passes, because lastPercent starts at -1, which no real
            // percent equals.
            if (percent == lastPercent && now - lastReportMillis < 150) return
            lastReportMillis = now
            lastPercent = percent
            val reported = downloaded.coerceAtLeast(0L)
            reporter(percent, if (total > 0) reported.coerceAtMost(total) else reported, total)
        }
    }

    /** Delivers the event on the main thread. */
    fun postProgress(sink: UpdateSink, event: UpdateEvent) {
        // On the main thread the sink is called directly, before postProgress returns. From other
        // threads the event is queued and delivered later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sink.onEvent(event)
        } else {
            mainHandler.post { sink.onEvent(event) }
        }
    }

    private fun emit(sink: UpdateSink, event: UpdateEvent) = postProgress(sink, event)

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

    /**
     * One download-verify-install run (DownloadAndInstallJob) on the IO dispatcher; at most one
     * runs at a time, a refused run reports Idle.
     */
    suspend fun run(info: AppUpdateInfo, listener: ProgressListener) = withContext(Dispatchers.IO) {
        // The job object is called with this IO-dispatcher scope, so all file and network work
        // below runs off the main thread.
        DownloadAndInstallJob(this@UpdateManager, listener, info)(this)
    }

    suspend fun runInternal(updateInfo: AppUpdateInfo, sink: UpdateSink, callRegistry: DownloadCallRegistry) {
        ComparisonUtils.checkCaller()
        // The run id tags every log line of this run.
        val runId = callRegistry.runId()
        // Set once the installer has been dispatched; later failures are then
        // only logged instead of being reported as a failed run.
        val dispatched = AtomicBoolean(false)
        try {
            val dir = UpdateFiles.getUpdateDir(context)
            // Null means the update folder did not exist and could not be created; this is
            // reported as fatal.
            if (dir == null) {
                Log.e(Tag, "run=$runId storage_unavailable")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_storage_unavailable), fatal = true))
                return
            }
            val targetFile = File(dir, ApkFilename)
            val partFile = File(dir, ApkFilename + PartExtension)

            // Sweeping first means a leftover part file is never reused by this run. A
            // non-matching or week-old apk is deleted before the reuse check.
            sweepRunStart(updateInfo, dir, targetFile, partFile, runId)

            val downloadUrl = updateInfo.downloadUrl
            if (downloadUrl.isNullOrEmpty()) {
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_no_download_url)))
                return
            }
            if (!downloadUrl.startsWith("https://", ignoreCase = true)) {
                Log.e(Tag, "run=$runId refuse_cleartext_url")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_unverifiable), fatal = true))
                return
            }

            if (!isAndroidCompatible(updateInfo)) {
                val message = context.getString(
                    R.string.update_error_min_android,
                    updateInfo.minAndroidVersion.toString(),
                    Build.VERSION.SDK_INT.toString()
                )
                postProgress(sink, UpdateEvent.Error(message))
                return
            }

            if (!isNewerVersion(updateInfo)) {
                Log.w(Tag, "run=$runId refuse_not_newer latest=${updateInfo.latestVersionCode}")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_already_latest)))
                return
            }

            // Existing file: reuse it when the signature fully matches OR
            // cannot be read at all. A verifiably different signer deletes
            // the file and ends the run.
            when (apkVerdict(updateInfo, targetFile)) {
                // By the time either verdict is returned, the file's length and SHA-256 already
                // equal the published ones. An unreadable signer therefore does not force a new
                // download.
                ApkVerdict.Match, ApkVerdict.Indeterminate -> {
                    Log.w(Tag, "run=$runId reuse_validated_apk bytes=${targetFile.length()}")
                    // The install result is recorded so the catch block can tell whether a later
                    // exception happened after dispatch.
                    dispatched.set(installViaPackageInstaller(targetFile, sink, runId))
                    return
                }
                ApkVerdict.Mismatch -> {
                    Log.e(Tag, "run=$runId refuse_signature where=reuse")
                    targetFile.delete()
                    postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_signature_mismatch), fatal = true))
                    return
                }
                // Stale covers an apk that is absent, empty, without a recorded digest, or of
                // different size or digest. The run then downloads afresh.
                ApkVerdict.Stale -> { /* fall through to download */ }
            }

            // The billing size only seeds the first event and serves as a cross-check. The probe's
            // length is what the download uses.
            val billedSize = updateInfo.fileSize ?: 0L
            postProgress(sink, UpdateEvent.Downloading(0, 0, billedSize))

            // Size probe: content length and range support.
            ComparisonUtils.ensureActive(coroutineContext)
            val probe = probeDownload(downloadUrl, callRegistry)
            val totalBytes: Long
            val acceptsRange: Boolean
            when (probe) {
                ProbeResult.Gone -> {
                    // The download is gone for good (404/410).
                    Log.e(Tag, "run=$runId probe=withdrawn")
                    postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_no_longer_available), fatal = true))
                    return
                }
                is ProbeResult.Ok -> {
                    totalBytes = probe.contentLength
                    acceptsRange = probe.acceptsRange
                    // A disagreement is only logged; the HTTP Content-Length wins.
                    if (billedSize > 0 && billedSize != totalBytes) {
                        Log.w(Tag, "run=$runId size_disagreement billing=$billedSize http=$totalBytes")
                    }
                    Log.w(Tag, "run=$runId probe=ok total=$totalBytes accept_ranges=$acceptsRange")
                }
                ProbeResult.Unusable -> {
                    // No trustworthy size to segment against: single stream.
                    Log.w(Tag, "run=$runId probe=unusable degrade=single_stream")
                    totalBytes = 0L
                    acceptsRange = false
                }
            }

            val expectedHash = updateInfo.sha256
            val totalKnown = totalBytes > 0
            val shaPresent = !expectedHash.isNullOrEmpty()
            // The second condition refuses any record without a digest, whatever DownloadBudget
            // returns. Every download below therefore has a SHA-256 to be checked against.
            if (DownloadBudget.isUnverifiable(totalKnown, shaPresent) || expectedHash.isNullOrEmpty()) {
                // Refuse rather than downgrade to size-only validation.
                Log.e(Tag, "run=$runId refuse_unverifiable total_known=$totalKnown sha_present=${!updateInfo.sha256.isNullOrEmpty()}")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_unverifiable), fatal = true))
                return
            }

            // Exact size gate before any byte moves.
            val shortfall = checkFreeSpace(dir, targetFile, totalBytes)
            if (shortfall != null) {
                Log.e(Tag, "run=$runId free_space_shortfall")
                postProgress(sink, UpdateEvent.Error(shortfall, fatal = true))
                return
            }

            // Byte movement (counted by the downloader, accounted here).
            val tracker = ProgressTracker(runId) { percent, downloaded, total ->
                postProgress(sink, UpdateEvent.Downloading(percent, downloaded, total))
            }
            // The downloader writes only into partFile, so the apk name is never taken by an
            // unfinished download. Its scope is built from this run's coroutine context, so
            // coroutines launched there belong to the run's job.
            val outcome = SegmentedDownloader(
                client = httpClient,
                url = downloadUrl,
                partFile = partFile,
                totalLength = totalBytes,
                supportsRange = acceptsRange,
                onBytes = { tracker.report(it, totalBytes) },
                scope = CoroutineScope(coroutineContext),
                activeRun = callRegistry,
                log = { Log.d(Tag, "run=$runId $it") },
                now = { SystemClock.elapsedRealtime() }
            ).download()
            ComparisonUtils.ensureActive(coroutineContext)
            // A failed download is reported as non-fatal and leaves the part file for the next
            // run-start sweep to delete.
            if (!outcome.success) {
                Log.e(Tag, "run=$runId download_failed reason=${outcome.failureReason} " +
                    "final_length=${outcome.bytesWritten} completion=${outcome.completion.summary}")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_download_failed)))
                return
            }
            Log.w(Tag, "run=$runId final_length=${outcome.bytesWritten} total=${outcome.totalBytes}")

            // Promotion gate: byte-identity to the publisher's SHA-256.
            ComparisonUtils.ensureActive(coroutineContext)
            val publishedHash = updateInfo.sha256
            if (publishedHash.isNullOrEmpty()) {
                Log.w(Tag, "run=$runId sha_absent size_only_check total=$totalBytes")
            } else {
                // A separate tracker gives the verify stage its own throttled 0..100 progress,
                // counting hashed bytes.
                val verifyTracker = ProgressTracker(runId) { percent, _, _ ->
                    postProgress(sink, UpdateEvent.Verifying(percent))
                }
                postProgress(sink, UpdateEvent.Verifying(0))
                // The part file is hashed before renaming. A mismatching download never takes the
                // apk name and is removed by the next run-start sweep.
                val actualHash = computeSha256(partFile) { hashed, total -> verifyTracker.report(hashed, total) }
                // Compared ignoring case, because computeSha256 produces lowercase hex while the
                // published digest may use uppercase.
                if (!actualHash.equals(publishedHash, ignoreCase = true)) {
                    Log.e(Tag, "run=$runId sha_result=mismatch expected=$publishedHash actual=$actualHash")
                    postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_verification_failed)))
                    return
                }
                postProgress(sink, UpdateEvent.Verifying(100))
                Log.w(Tag, "run=$runId sha_result=ok")
            }

            // A stale apk that cannot be deleted blocks the rename.
            ComparisonUtils.ensureActive(coroutineContext)
            if (targetFile.exists() && !targetFile.delete()) {
                Log.e(Tag, "run=$runId rename_blocked stale_apk_undeletable")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_prepare_failed)))
                return
            }
            // renameTo reports failure through its return value rather than by throwing, so the
            // result must be checked.
            if (!partFile.renameTo(targetFile)) {
                Log.e(Tag, "run=$runId rename_failed")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_prepare_failed)))
                return
            }
            Log.w(Tag, "run=$runId rename_ok bytes=${targetFile.length()}")

            // The signer is checked again on the renamed file. Only Mismatch refuses;
            // Indeterminate goes on to install, as in the reuse path.
            if (classifySignature(targetFile) == ApkVerdict.Mismatch) {
                Log.e(Tag, "run=$runId refuse_signature where=post_rename")
                targetFile.delete()
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_signature_mismatch), fatal = true))
                return
            }
            dispatched.set(installViaPackageInstaller(targetFile, sink, runId))
        } catch (ce: CancellationException) {
            Log.w(Tag, "run=$runId cancelled")
            // Rethrown so the coroutine ends as cancelled instead of being reported as a failed
            // run.
            throw ce
        } catch (t: Exception) {
            // After a dispatch the failure is only logged; the throwable's
            // text never reaches the UI.
            val cls = t.javaClass.simpleName
            // dispatched is set only from the install result, so an exception raised before or
            // during an install that did not dispatch posts the generic error.
            if (dispatched.get()) {
                Log.e(Tag, "run=$runId post_dispatch_error_suppressed cls=$cls")
            } else {
                Log.e(Tag, "run=$runId run_failed cls=$cls")
                postProgress(sink, UpdateEvent.Error(context.getString(R.string.update_error_generic)))
            }
        }
    }

    /** Outcome of the size probe. `Gone` means the download no longer
     *  exists (404/410); `Unusable` is a no-size result that the caller
     *  degrades to a single-stream download. */
    private sealed class ProbeResult {
        data class Ok(val contentLength: Long, val acceptsRange: Boolean) : ProbeResult()
        object Gone : ProbeResult()
        object Unusable : ProbeResult()
    }

    /** HEAD request. 404/410 is the terminal-gone signal; any other non-200
     *  or a missing/zero size is Unusable — Range support keys off the
     *  Accept-Ranges response header. */
    private fun probeDownload(url: String, callRegistry: DownloadCallRegistry): ProbeResult {
        // Accept-Encoding identity asks for the bytes uncompressed, so Content-Length describes
        // the file itself rather than a compressed transfer.
        return try {
            val request = Request.Builder()
                .url(url)
                .head()
                .addHeader("Accept-Encoding", "identity")
                .build()
            val call = httpClient.newCall(request)
            // A call the registry refuses is never executed and is treated like any other probe
            // without a size.
            if (!callRegistry.register(call)) return ProbeResult.Unusable
            try {
                call.execute().use { response ->
                    when {
                        response.code == 404 || response.code == 410 -> ProbeResult.Gone
                        response.code != 200 -> ProbeResult.Unusable
                        else -> {
                            // Example: a Content-Length that is missing, non-numeric or 0 gives
                            // Unusable. A value of 52428800 with Accept-Ranges: bytes gives
                            // Ok(52428800, true).
                            val length = response.header("Content-Length")?.toLongOrNull()
                            if (length == null || length <= 0) {
                                ProbeResult.Unusable
                            } else {
                                ProbeResult.Ok(
                                    contentLength = length,
                                    acceptsRange = response.header("Accept-Ranges")
                                        ?.contains("bytes", ignoreCase = true) == true,
                                )
                            }
                        }
                    }
                }
            } finally {
                // Unregistered in finally, so the registry drops the call whether it returned a
                // result or threw.
                callRegistry.unregister(call)
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Exception) {
            Log.w(Tag, "probe_threw cls=${t.javaClass.simpleName}")
            ProbeResult.Unusable
        }
    }

    /**
     * Free-space gate: the larger of total + margin and 2×total + margin minus
     * the reclaimable bytes of an existing apk (at most total). Returns a
     * rendered shortfall message, or null when the download may proceed.
     */
    private fun checkFreeSpace(dir: File, targetFile: File, totalBytes: Long): String? {
        // An unknown size skips the gate entirely.
        if (totalBytes <= 0) return null
        val existingBytes = if (targetFile.exists()) targetFile.length() else 0L
        val total = totalBytes.coerceAtLeast(0L)
        // Example: a 50 MiB download with no apk present needs max(114, 164) = 164 MiB. With a 50
        // MiB apk present, whose space can be reclaimed, it needs max(114, 114) = 114 MiB.
        val required = maxOf(
            total + SpaceMarginBytes,
            total * 2 + SpaceMarginBytes - minOf(existingBytes, totalBytes)
        )
        val free = dir.usableSpace
        Log.w(Tag, "free_space_check required=$required free=$free reclaimable=$existingBytes")
        return if (free == 0L) {
            // 0 is also the probe-failure answer: never gate on it.
            Log.w(Tag, "free_space_unknown where=download")
            null
        } else if (free < required) {
            // The message shows the required and free amounts, both formatted by formatBytes.
            context.getString(R.string.update_error_no_space_download, formatBytes(required), formatBytes(free))
        } else {
            null
        }
    }

    /**
     * The external-download sweep, the part file and the files the filter selects are always
     * deleted. The apk survives only when matchesExpected holds and it is younger than seven days.
     */
    private fun sweepRunStart(info: AppUpdateInfo, dir: File, targetFile: File, partFile: File, runId: Long) {
        UpdateFiles.sweepExternalDownloads(context, "run_start")
        if (partFile.exists()) {
            Log.w(Tag, "run=$runId sweep_deleted where=run_start part=${partFile.delete()}")
        }
        dir.listFiles(LegacyFileFilter())?.forEach { legacy ->
            val deleted = legacy.delete()
            Log.w(Tag, "run=$runId sweep_deleted where=run_start legacy=${legacy.name} ok=$deleted")
        }
        if (!targetFile.exists()) return
        val matches = UpdateFiles.matchesExpected(targetFile, info)
        val ageMillis = System.currentTimeMillis() - targetFile.lastModified()
        // Example: an apk last modified eight days ago is deleted even when it matches, since
        // MaxApkAgeMillis is 604800000 ms.
        if (!matches || ageMillis >= MaxApkAgeMillis) {
            Log.w(Tag, "run=$runId sweep_deleted where=run_start apk=${targetFile.delete()} matches=$matches age_ms=$ageMillis")
        }
    }

    /**
     * Returns true when the install reached the system installer or the fallback. It returns false
     * when refused for space or when the fallback could not start.
     */
    private suspend fun installViaPackageInstaller(file: File, sink: UpdateSink, runId: Long): Boolean {
        ComparisonUtils.checkCaller()
        val installContext = context
        ComparisonUtils.ensureActive(coroutineContext)

        // Free-space gate before createSession: the apk plus a 64 MiB margin.
        // 0 = unknown free space (probe failure) never blocks the attempt.
        val apkBytes = file.length()
        val installFree = installContext.filesDir.usableSpace
        if (installFree == 0L) {
            Log.w(Tag, "free_space_unknown where=install")
        } else {
            // Example: a 100 MiB apk needs at least 164 MiB usable in the volume of filesDir.
            val installRequired = apkBytes.coerceAtLeast(0L) + SpaceMarginBytes
            if (installFree < installRequired) {
                Log.e(Tag, "run=$runId install_space_shortfall required=$installRequired free=$installFree")
                val message = installContext.getString(R.string.update_error_no_space_install,
                    formatBytes(installRequired), formatBytes(installFree))
                postProgress(sink, UpdateEvent.Error(message, fatal = true))
                return false
            }
        }

        val installer = installContext.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Tells the installer the exact byte count that will be written.
        params.setSize(apkBytes)
        // Scope the session to our own package.
        params.setAppPackageName(installContext.packageName)

        val attemptStore = InstallAttemptStore(installContext)
        // -1 means no session exists yet, so finally abandons nothing. dispatched turns true only
        // after commit returns.
        var sessionId = -1
        var pendingNonce: String? = null
        var session: PackageInstaller.Session? = null
        var dispatched = false
        try {
            sessionId = installer.createSession(params)
            Log.w(InstallTag, "install_dispatch_start sessionId=$sessionId apk=$apkBytes")

            // Before overwriting a live slot of another session, suppress the
            // displaced session (a late callback for it is dropped) and
            // abandon it.
            val displaced = attemptStore.getAttempt()
            if (displaced != null) {
                // Only an unfinished record of a different session is reclaimed. A finished
                // record, or one with this same id, is left for begin to replace.
                if (displaced.terminalStatus == null && displaced.sessionId != sessionId) {
                    Log.w(InstallTag, "reclaim_before_overwrite sid=${displaced.sessionId} phase=${displaced.phase}")
                    attemptStore.suppress(displaced.sessionId)
                    UpdateFiles.abandonInstallSession(installContext, displaced.sessionId)
                }
            }
            pendingNonce = attemptStore.begin(sessionId)
            if (pendingNonce == null) {
                // Fail closed BEFORE openSession: no session may receive bytes
                // without a durable record claiming its id.
                Log.w(Tag, "run=$runId attempt_store_write_failed sid=$sessionId")
                // This return still runs finally with dispatched false, so the created session is
                // abandoned. With a null nonce, suppress is skipped there.
                return dispatchInstallFallback(sink, runId, sessionId, pendingNonce, attemptStore)
            }
            session = installer.openSession(sessionId)

            // Byte copy (0-99%) then an explicit fsync before the commit.
            val installTracker = ProgressTracker(runId) { percent, copied, total ->
                postProgress(sink, UpdateEvent.PreparingInstall(percent, copied, total))
            }
            postProgress(sink, UpdateEvent.PreparingInstall(0, 0L, apkBytes))
            Log.w(Tag, "run=$runId preparing_install sessionId=$sessionId bytes=$apkBytes")
            // One named write stream sized to apkBytes, starting at offset 0. use closes it after
            // the fsync.
            session.openWrite("showbox_update", 0L, apkBytes).use { output ->
                var copied = 0L
                file.inputStream().use { inputStream ->
                    val buffer = ByteArray(DefaultBufferSize)
                    while (true) {
                        // cancel() only stops at suspension points; check between chunks.
                        ComparisonUtils.ensureActive(coroutineContext)
                        val read = inputStream.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        // copied counts only bytes actually read, so the last report equals the
                        // number of bytes read from the file.
                        copied += read.toLong()
                        installTracker.report(copied, apkBytes)
                    }
                }
                // Reported as 100 percent with finalizing set, because the fsync that follows
                // emits no progress of its own.
                postProgress(sink, UpdateEvent.PreparingInstall(100, apkBytes, apkBytes, finalizing = true))
                Log.w(Tag, "run=$runId preparing_install fsync sessionId=$sessionId")
                // fsync pushes the written bytes to storage before commit hands the session over.
                session.fsync(output)
            }
            Log.w(InstallTag, "apk_written_to_session sessionId=$sessionId bytes=$apkBytes")

            // The session id and nonce identify this attempt when the status comes back.
            val intent = Intent(installContext, InstallConfirmActivity::class.java).apply {
                action = "com.elrenix.mobile.INSTALL_STATUS"
                // Intents that differ only in extras count as equal for PendingIntent, so a data
                // URI per nonce keeps attempts apart. The request code is the session id.
                data = Uri.parse("showbox://install/$pendingNonce")
                putExtra("com.elrenix.mobile.SB_SESSION_ID", sessionId)
                putExtra("com.elrenix.mobile.SB_NONCE", pendingNonce)
            }
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
            // FLAG_MUTABLE lets the installer add its status extras when it sends the intent.
            val pendingIntent = PendingIntent.getActivity(
                installContext.applicationContext,
                sessionId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // Last cancellation point before the irreversible commit.
            ComparisonUtils.ensureActive(coroutineContext)
            Log.w(InstallTag, "session_commit_about_to_fire sessionId=$sessionId")
            session.commit(pendingIntent.intentSender)
            // From here on the system owns the session. Later exceptions are only logged, and
            // finally does not abandon the session.
            dispatched = true
            Log.w(InstallTag, "session_commit_returned sessionId=$sessionId")
            Log.w(Tag, "run=$runId install_dispatched sessionId=$sessionId")
            // Runs after dispatched is set, so if it throws, the catch returns true and the
            // session is kept.
            attemptStore.markAwaiting(sessionId, pendingNonce!!)
            postProgress(sink, UpdateEvent.InstallDispatched(InstallAttemptId(sessionId, pendingNonce!!)))
            return true
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Exception) {
            Log.e(InstallTag, "session_commit_threw sessionId=$sessionId cls=${t.javaClass.simpleName}")
            // Any failure before commit returned, including in openWrite or fsync, goes to the
            // fallback.
            if (!dispatched) {
                return dispatchInstallFallback(sink, runId, sessionId, pendingNonce, attemptStore)
            }
            Log.e(Tag, "run=$runId post_dispatch_error_suppressed cls=${t.javaClass.simpleName}")
            return true
        } finally {
            // Exceptions from close are swallowed so they cannot replace the method's return value
            // or exception.
            try { session?.close() } catch (ignored: Throwable) { }
            // Every session that did not take the commit exit is abandoned;
            // suppress its record first so a racing callback cannot
            // resurrect the slot.
            if (!dispatched && sessionId >= 0) {
                if (pendingNonce != null) attemptStore.suppress(sessionId)
                // Failures of abandonSession are captured and logged instead of thrown out of
                // finally.
                val abandonResult = runCatching { installer.abandonSession(sessionId) }
                val failureSuffix = abandonResult.exceptionOrNull()?.let { " cls=${it.javaClass.simpleName}" } ?: ""
                Log.w(Tag, "run=$runId session_abandoned sessionId=$sessionId ok=${abandonResult.isSuccess}$failureSuffix")
                attemptStore.clearPrecommit(sessionId, pendingNonce)
            }
        }
    }

    /**
     * Fallback for pre-commit failures: hands the apk to ApkInstaller
     * (action_view). Refuses to run once the coroutine is cancelled.
     */
    private suspend fun dispatchInstallFallback(sink: UpdateSink, runId: Long, sessionId: Int, pendingNonce: String?, attemptStore: InstallAttemptStore): Boolean {
        // A cancelled job becomes a thrown CancellationException, so a cancelled run never opens
        // the installer screen.
        if (coroutineContext[Job]?.isActive == false) {
            Log.w(InstallTag, "commit_throw_after_cancel sessionId=$sessionId fallback_suppressed")
            throw CancellationException("run cancelled during install dispatch")
        }
        val launched = ApkInstaller.installUpdate(context)
        Log.w(InstallTag, "commit_throw_fallback launched=$launched sessionId=$sessionId")
        if (launched) {
            // The record is marked FALLBACK_DISPATCHED under the nonce, which is null when begin
            // failed.
            attemptStore.updatePhase(pendingNonce, sessionId, "FALLBACK_DISPATCHED", null)
            Log.w(Tag, "run=$runId install_dispatched via=action_view sessionId=$sessionId")
            postProgress(sink, UpdateEvent.InstallDispatched(null))  // no receiver exists → no id
            return true
        }
        val message = context.getString(R.string.update_error_installer_not_started)
        // Non-fatal, unlike the refusals for space and signature.
        postProgress(sink, UpdateEvent.Error(message, fatal = false))
        return false
    }

    /** Verdict on an existing apk. Missing evidence is kept DISTINCT from a
     *  proven-different signer. */
    private sealed class ApkVerdict {
        object Match : ApkVerdict()

        /** No recorded digest, or the size/digest gate failed: download. */
        object Stale : ApkVerdict()

        /** Archive identity/signer or the installed signer was unreadable.
         *  Never Mismatch: the evidence did not prove a different signer. */
        object Indeterminate : ApkVerdict()

        /** Readable identity (or signer) verified DIFFERENT: delete. */
        object Mismatch : ApkVerdict()
    }

    /**
     * Installed-vs-archive package and signer check. A partial read (either
     * field unresolved) is Indeterminate and never produces Mismatch.
     */
    private fun classifySignature(apkFile: File): ApkVerdict {
        // Example: a package equal to this app's and a signer digest equal to the installed one
        // give Match. A known but different package gives Mismatch before the signer is compared.
        // A matching package with an unreadable signer gives Indeterminate.
        val path = apkFile.absolutePath
        val ctx = context
        // On API 28 (P) and later, signing certificates are read; older releases use the
        // deprecated signatures array.
        val identity = try {
            @Suppress("DEPRECATION")
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ctx.packageManager.getPackageArchiveInfo(
                    path, PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                ctx.packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES)
            }
            if (info == null) {
                null
            } else {
                val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.signingInfo?.apkContentsSigners
                } else {
                    @Suppress("DEPRECATION")
                    info.signatures
                }
                // Only the first signer is hashed, as two lowercase hex digits per byte, and
                // compared with the installed hash ignoring case.
                val sha = signers?.firstOrNull()?.let { signer ->
                    MessageDigest.getInstance("SHA-256").digest(signer.toByteArray())
                        .joinToString("") { "%02x".format(it) }
                }
                SignatureHash.ArchiveIdentity(info.packageName, sha)
            }
        } catch (e: Exception) {
            // Any exception while parsing is logged and treated like an unreadable archive.
            AppLogger.shared.error(e, "Failed to read archive identity")
            null
        }
        if (identity == null) {
            Log.w(Tag, "refuse_signature_indeterminate reason=archive_unparseable")
            return ApkVerdict.Indeterminate
        }
        val installedSha = SignatureHash.signatureHash(ctx)
        // An empty installed hash counts as unreadable and gives Indeterminate.
        if (installedSha.isEmpty()) {
            Log.w(Tag, "refuse_signature_indeterminate reason=installed_signer_unreadable")
            return ApkVerdict.Indeterminate
        }
        val packageKnown = identity.packageName != null
        if (packageKnown && identity.packageName != ctx.packageName) {
            Log.e(Tag, "refuse_signature reason=package_mismatch")
            return ApkVerdict.Mismatch
        }
        val signerKnown = identity.signerSha256 != null
        if (signerKnown && !identity.signerSha256.equals(installedSha, ignoreCase = true)) {
            Log.e(Tag, "refuse_signature reason=signer_mismatch")
            return ApkVerdict.Mismatch
        }
        if (!packageKnown || !signerKnown) {
            Log.w(Tag, "refuse_signature_indeterminate reason=partial_read")
            return ApkVerdict.Indeterminate
        }
        return ApkVerdict.Match
    }

    /** Reuse gate order (first failure → STALE): existence -> recorded
     *  digest -> size -> whole-file SHA-256 -> signing identity (package AND
     *  signer). No recorded digest = not verifiable = STALE. */
    private suspend fun apkVerdict(updateInfo: AppUpdateInfo, targetFile: File): ApkVerdict {
        // Example: a recorded fileSize of 1000 and a 999-byte apk give Stale without hashing. A
        // null or zero recorded size skips the size step and goes straight to the hash.
        if (!targetFile.exists() || targetFile.length() == 0L) return ApkVerdict.Stale
        val expectedHash = updateInfo.sha256
        if (expectedHash.isNullOrEmpty()) {
            Log.w(Tag, "apk_verdict=stale reason=sha_absent")
            return ApkVerdict.Stale
        }
        val fileSize = updateInfo.fileSize
        if (fileSize != null && fileSize > 0 && targetFile.length() != fileSize) return ApkVerdict.Stale
        // The whole-file hash, the slowest step, runs only after the cheap checks pass, and
        // reports no progress.
        val actualHash = computeSha256(targetFile, onProgress = null)
        if (!actualHash.equals(expectedHash, ignoreCase = true)) return ApkVerdict.Stale
        return classifySignature(targetFile)
    }

    fun cleanupStaleFiles() {
        // Nothing is deleted unless tryLock succeeds. Otherwise the log names the holder as run
        // when a current session is set, or maintenance when none is.
        if (!UpdateRunState.logger.tryLock(null)) {
            val holder = if (UpdateRunState.currentSession.get() != null)
                "run" else "maintenance"
            Log.w(Tag, "cleanup_skipped holder=$holder")
            return
        }
        try {
            // Old external-files-dir downloads first.
            UpdateFiles.sweepExternalDownloads(context, "cleanup")
            // ensureUpdateDir creates the folder if it is missing; null means it could not be
            // made, and nothing more is deleted.
            val dir = UpdateFiles.ensureUpdateDir(context) ?: return
            val apkFile = File(dir, ApkFilename)
            // Unlike the run-start sweep, the apk is deleted here without any match or age check.
            if (apkFile.exists()) Log.w(Tag, "cleanup apk=${apkFile.delete()}")
            val partFile = File(dir, ApkFilename + PartExtension)
            if (partFile.exists()) Log.w(Tag, "cleanup part=${partFile.delete()}")
            // Leftover legacy/temp siblings.
            dir.listFiles(SegmentTempFileFilter(0))?.forEach { orphan ->
                Log.w(Tag, "cleanup legacy=${orphan.name} ok=${orphan.delete()}")
            }
        } finally {
            // Unlocked in finally, so an exception during a sweep cannot leave the lock held.
            UpdateRunState.logger.unlock(null)
        }
    }

    /**
     * Example, in the default locale's number format: 500 gives 500 B, 1600 gives 2 KB, 5242880
     * gives 5.0 MB and 3221225472 gives 3.00 GB.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val kb = bytes / 1024.0
        if (kb < 1024) return "%.0f KB".format(kb)
        val mb = kb / 1024.0
        if (mb < 1024) return "%.1f MB".format(mb)
        val gb = mb / 1024.0
        return "%.2f GB".format(gb)
    }

    object UpdateFiles {
        /**
         * Negative ids mean there is no session. The three caught exception types are only logged;
         * any other exception reaches the caller.
         */
        @JvmStatic
        fun abandonInstallSession(context: Context, sessionId: Int) {
            if (sessionId < 0) return
            try {
                context.packageManager.packageInstaller.abandonSession(sessionId)
                Log.w(InstallTag, "abandonSession sid=$sessionId ok")
            } catch (e: IllegalArgumentException) {
                Log.w(InstallTag, "abandonSession sid=$sessionId unknown: ${e.message}")
            } catch (e: SecurityException) {
                Log.w(InstallTag, "abandonSession sid=$sessionId not-owner: ${e.message}")
            } catch (e: IllegalStateException) {
                Log.w(InstallTag, "abandonSession sid=$sessionId already-resolved: ${e.message}")
            }
        }

        fun getUpdateDir(context: Context): File? = ensureUpdateDir(context)

        /** A recorded digest keeps the file for the reuse check; otherwise the
         *  recorded size must match. */
        fun matchesExpected(file: File, info: AppUpdateInfo?): Boolean {
            // Example: with a digest recorded it returns true at once and leaves the real check to
            // apkVerdict. Without a digest, a 1000-byte record matches only a 1000-byte file, and
            // a null or zero size never matches.
            if (info == null) return false
            val sha256 = info.sha256
            if (!sha256.isNullOrEmpty()) return true
            val fileSize = info.fileSize
            return fileSize != null && fileSize > 0L && file.length() == fileSize
        }

        fun ensureUpdateDir(context: Context): File? {
            val dir = File(context.filesDir, "update")
            // Returns the existing folder as is; null only when it is missing and mkdirs fails.
            return if (!dir.exists() && !dir.mkdirs()) null else dir
        }

        /**
         * Same locking and holder logging as cleanupStaleFiles, but it keeps a matching apk
         * younger than seven days, as sweepRunStart does. The filter is built with 1 here, whereas
         * cleanupStaleFiles passes 0.
         */
        fun sweepColdStart(context: ShowBoxApplication, info: AppUpdateInfo?) {
            if (!UpdateRunState.logger.tryLock(null)) {
                val holder = if (UpdateRunState.currentSession.get() != null) "run" else "maintenance"
                Log.w(Tag, "sweep_skipped where=cold_start holder=$holder")
                return
            }
            try {
                sweepExternalDownloads(context, "cold_start")
                val dir = ensureUpdateDir(context) ?: return
                val partFile = File(dir, ApkFilename + PartExtension)
                if (partFile.exists()) {
                    Log.w(Tag, "sweep_deleted where=cold_start part=${partFile.delete()}")
                }
                dir.listFiles(SegmentTempFileFilter(1))?.forEach { legacy ->
                    Log.w(Tag, "sweep_deleted where=cold_start legacy=${legacy.name} ok=${legacy.delete()}")
                }
                val apkFile = File(dir, ApkFilename)
                if (!apkFile.exists()) return
                val matches = matchesExpected(apkFile, info)
                val ageMillis = System.currentTimeMillis() - apkFile.lastModified()
                if (!matches || ageMillis >= MaxApkAgeMillis) {
                    Log.w(Tag, "sweep_deleted where=cold_start apk=${apkFile.delete()} matches=$matches age_ms=$ageMillis")
                }
            } finally {
                UpdateRunState.logger.unlock(null)
            }
        }

        fun sweepExternalDownloads(context: Context, where: String) {
            // getExternalFilesDir returns null when shared storage is unavailable, and the sweep
            // then does nothing.
            val externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return
            val apkFile = File(externalDir, ApkFilename)
            if (apkFile.exists()) {
                Log.w(Tag, "sweep_deleted where=$where old_external_apk=${apkFile.delete()}")
            }
            val partFile = File(externalDir, ApkFilename + PartExtension)
            if (partFile.exists()) {
                Log.w(Tag, "sweep_deleted where=$where old_external_part=${partFile.delete()}")
            }
            externalDir.listFiles(ExternalLegacyFileFilter())?.forEach { legacy ->
                val name = legacy.name
                val deleted = legacy.delete()
                Log.w(Tag, "sweep_deleted where=$where old_external_legacy=$name ok=$deleted")
            }
        }
    }

    companion object {
        fun abandonInstallSession(context: Context, sessionId: Int) = UpdateFiles.abandonInstallSession(context, sessionId)

        fun sweepColdStart(context: ShowBoxApplication, info: AppUpdateInfo?) = UpdateFiles.sweepColdStart(context, info)

        private const val Tag = "ShowBoxUpdate"
        private const val InstallTag = "ShowBoxInstall"
        private const val ApkFilename = "showbox_update.apk"
        private const val PartExtension = ".part"
        /**
         * 64 KiB buffer used by both hashing and the session copy.
         */
        private const val DefaultBufferSize = 64 * 1024
        /**
         * 64 MiB margin added by both the download and the install free-space gates.
         */
        private const val SpaceMarginBytes = 64L * 1024 * 1024
        /**
         * Seven days in milliseconds.
         */
        private const val MaxApkAgeMillis = 7L * 24 * 60 * 60 * 1000

        /**
         * The length is read once before hashing, and onProgress reports against that value. The
         * result is 64 lowercase hex characters.
         */
        suspend fun computeSha256(file: File, onProgress: ((Long, Long) -> Unit)?): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val length = file.length()
            FileInputStream(file).use { stream ->
                val buffer = ByteArray(DefaultBufferSize)
                var hashed = 0L
                while (true) {
                    // Checked before every chunk, so hashing a large file stops at chunk
                    // granularity when the run ends.
                    ComparisonUtils.ensureActive(coroutineContext)
                    val read = stream.read(buffer)
                    if (read == -1) break
                    digest.update(buffer, 0, read)
                    hashed += read.toLong()
                    onProgress?.invoke(hashed, length)
                }
            }
            return digest.digest().joinToString("") { "%02x".format(it) }
        }

        fun isNewerVersion(updateInfo: AppUpdateInfo): Boolean {
            val latest = updateInfo.latestVersionCode
            val current = 132
            // Example: a latestVersionCode of 133 is newer than the fixed current value 132; 132
            // or null is not.
            return latest != null && latest > current
        }

        fun isAndroidCompatible(updateInfo: AppUpdateInfo): Boolean {
            // Example: a minAndroidVersion of 26 passes on SDK 26 and later.
            return Build.VERSION.SDK_INT >= updateInfo.minAndroidVersion
        }
    }
}

/** The byte-progress accounting of a run under the name the small helpers use. */
typealias DownloadProgress = UpdateManager.ProgressTracker

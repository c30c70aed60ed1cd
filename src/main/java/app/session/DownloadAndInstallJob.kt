/*
 * Runs one update download-and-install pass under a shared lock. An overlapping call is refused
 * with an Idle event. Otherwise it takes a fresh run id, publishes this run's FileOptionList as
 * the current one, reports the id and hands off to manager.runInternal.
 */
package app.session

import android.util.Log
import app.runner.ComparisonUtils
import app.session.UpdateManager.UpdateEvent
import com.elrenix.mobile.data.models.AppUpdateInfo
import kotlinx.coroutines.CoroutineScope

/** Body of UpdateManager.downloadAndInstall; only one run may be active at a time. */
class DownloadAndInstallJob(
    private val manager: UpdateManager,
    private val callback: UpdateManager.UpdateSink,
    private val info: AppUpdateInfo,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A refused call returns before the try block, so the finally below never unlocks a lock
        // this call did not take.
        if (!UpdateRunState.mutex.tryLock()) {
            Log.w("ShowBoxUpdate", "run_refused_already_active")
            manager.postProgress(callback, UpdateEvent.Idle)
            return
        }
        var job: FileOptionList? = null
        try {
            val runId = UpdateRunState.counter.incrementAndGet()
            job = FileOptionList(runId, ComparisonUtils.jobFrom(scope.coroutineContext))
            UpdateRunState.current.set(job)
            callback.onTick(runId)
            ComparisonUtils.requireActive(scope.coroutineContext)
            Log.w("ShowBoxUpdate", "run_start run=$runId version=${info.latestVersionCode}")
            manager.runInternal(info, callback, job)
        } finally {
            // Clears the current run only while it still holds this job, leaving any other run's
            // value in place; the unlock runs even if runInternal throws.
            if (job != null) {
                while (!UpdateRunState.current.compareAndSet(job, null)) {
                    if (UpdateRunState.current.get() != job) break
                }
            }
            UpdateRunState.mutex.unlock()
        }
    }
}

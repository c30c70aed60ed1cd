/*
 * On confirmation, stops the heartbeat scheduler, then either releases the server session in the
 * background when both an activation code and a session token exist, or releases the scheduler
 * locally when either is missing. It then wipes session and activation preferences, starts tenant
 * cleanup on the process-wide scope, and opens the activation screen in a fresh task.
 */
package app.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.session.HeartbeatScheduler
import app.session.SessionLogout
import app.session.SessionTokenStore
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.ui.activation.ActivationActivity
import com.elrenix.mobile.ui.settings.MobileSettingsFragment
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * Logs the user out on confirmation and returns to the activation screen.
 * The fragment is any fragment of the screen the logout is confirmed on.
 */
class LogoutClickListener(private val fragment: Fragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        AppLogger.AppLogInstance.info("MobileSettingsFragment: Performing logout")

        // Stop the scheduler and capture credentials before clearing preferences
        val applicationContext = fragment.requireContext().applicationContext
        val appCtx = applicationContext.applicationContext
        runCatching {
            val scheduler = HeartbeatScheduler.getInstance(appCtx)
            // The stop flag and the job are changed while holding the scheduler's monitor, and any
            // failure here is swallowed so that the logout still goes on.
            synchronized(scheduler) {
                scheduler.stopped = true
                scheduler.heartbeatJob?.cancel(null)
                scheduler.heartbeatJob = null
            }
        }
        // A failed cast or read becomes null and leads to the no-credentials branch.
        val code = runCatching {
            (appCtx as ShowBoxApplication).activationPreferences.getActivationCode()
        }.getOrNull()
        val token = runCatching { SessionTokenStore.getInstance(appCtx).sessionToken }.getOrNull()
        if (code.isNullOrBlank() || token.isNullOrBlank()) {
            runCatching { HeartbeatScheduler.getInstance(appCtx).releaseAfterActivation2() }
            Log.w("ShowBoxActivation", "session_logout skipped reason=settings_logout no_creds")
        } else {
            // The code and token are local copies, so the release still has them after the
            // preferences are cleared below.
            SessionLogout.scope.launch {
                SessionLogout.releaseSession("settings_logout", code, appCtx, token)
            }
        }

        // Clear user session preferences
        (appCtx as ShowBoxApplication).sessionManager.prefs.edit().clear().apply()
        // The cast above smart-casts appCtx, so no second cast is needed here.
        appCtx.activationPreferences.clearActivation()

        // This scope belongs to the process rather than the finishing activity, so cleanup can
        // outlive this screen.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            logoutCoroutine(applicationContext)
        }

        // Navigate to activation screen
        val intent = Intent(fragment.requireContext(), ActivationActivity::class.java).apply {
            // Clearing the task removes settings from the back stack.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        fragment.startActivity(intent)

        fragment.requireActivity().finish()
    }
}

/** Runs [LogoutCoroutine]: the tenant cleanup after logout, with its report logged. */
private suspend fun CoroutineScope.logoutCoroutine(context: Context) {
    // The unchecked cast treats LogoutCoroutine as a suspending block with a scope receiver, and
    // it runs inline in the calling coroutine.
    @Suppress("UNCHECKED_CAST")
    (LogoutCoroutine(context, null) as suspend CoroutineScope.() -> Unit).invoke(this)
}

/*
 * Refreshes update info from the server and shows the outcome in the settings fragment's update
 * row. A failure shows a failure message. An applicable update opens the main activity's
 * optional-update prompt. Otherwise an up-to-date message appears and is cleared 2.5 seconds
 * later.
 */
package app.ui.settings

import android.os.Handler
import android.os.Looper
import com.elrenix.mobile.R
import com.elrenix.mobile.ui.settings.MobileSettingsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal suspend fun CoroutineScope.updateCheckCoroutine(fragment: MobileSettingsFragment) {
    val info = try {
        fragment.activationPreferences.refreshFromServer()
    } catch (e: Throwable) {
        // The refresh suspends, so the fragment may be detached by now; getString would then
        // throw.
        if (!fragment.isAdded) return
        fragment.updateInProgress = false
        fragment.setUpdateStatus(fragment.getString(R.string.update_check_failed))
        AppLogger.AppLogInstance.error(e, "MobileSettingsFragment: update check failed")
        return
    }
    if (!fragment.isAdded) return
    fragment.updateInProgress = false
    fragment.lastUpdateCheck = System.currentTimeMillis()
    // The results of these calls are not used
    fragment.requireContext()
    OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()
    Handler(Looper.getMainLooper())
    // An update is offered only when it is marked available, its code exceeds 132, and the device
    // SDK meets minAndroidVersion; a null info counts as up to date.
    if (info?.updateAvailable == true && info.latestVersionCode != null && info.latestVersionCode > 132 &&
        android.os.Build.VERSION.SDK_INT >= info.minAndroidVersion) {
        (fragment.activity as? com.elrenix.mobile.ui.main.MobileMainActivity)
            ?.showOptionalUpdate(info)
        fragment.setUpdateStatus(fragment.getString(R.string.update_available_row_value, info.latestVersionName ?: ""))
    } else {
        fragment.setUpdateStatus(fragment.getString(R.string.update_up_to_date))
        // This child of the caller's scope is cancelled along with that scope.
        launch {
            delay(2500L)
            if (fragment.isAdded) fragment.setUpdateStatus(null)
        }
    }
}

/**
 * The settings "Software update" check as MobileSettingsFragment launches it:
 * `lifecycleScope.launch(block = UpdateCheckCoroutine(this))`.
 */
class UpdateCheckCoroutine(private val fragment: MobileSettingsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scope.updateCheckCoroutine(fragment)
}

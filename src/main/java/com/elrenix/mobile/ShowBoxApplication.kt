/*
 * Sets up app-wide state when the process starts and reacts to the whole app moving between
 * foreground and background. onCreate builds SessionManager and ActivationPreferences, waits for
 * their encrypted-storage warm-ups, and initializes SessionTokenStore. If any of these fails, it
 * opens the recovery screen and returns early. Otherwise it fills static holders, registers sync
 * listeners, and registers itself with ProcessLifecycleOwner and a network callback. onStart then
 * restarts the heartbeat, session helper and reachability probe, while onStop tears them down.
 * Both flush pending user-data changes. Lazy repositories and factories are exposed under several
 * alias names that all return the same instances.
 */
package com.elrenix.mobile

import activation.PortalDiagnostics
import activation.PortalMode
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.api.ApiClient
import api.ApiEnvironment
import app.api.BillingApiClient
import app.beldatix.ViewModelFactory
import app.auth.ChannelRepository
import com.elrenix.mobile.ui.activation.SecureStorageFailureActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLogger
import playback.PlaybackSession
import app.radio.RadioViewModelFactory
import app.repository.BeldaTixRepository
import app.repository.RadioRepository
import app.repository.RatingRepository
import app.session.ActivationHelper
import app.session.ActivationPreferences
import app.session.ActorCache
import app.session.DirectorCache
import app.session.FavoritesManager
import app.session.HeartbeatScheduler
import app.session.PlaybackPositionManager
import app.session.RatingApi
import app.session.RatingCache
import app.session.RootDetector
import app.session.SessionHelper
import app.session.SessionManager
import app.session.SessionTokenStore
import app.session.SettingsPreferences
import app.session.UpdateManager
import app.session.UrlProvider
import app.session.UserDataSyncManager
import app.session.VodReachabilityCoordinator
import app.session.probeNow
import app.session.WatchedEpisodesManager
import sync.FavoriteSyncListener
import sync.PlaybackSyncListener
import sync.SettingsSyncListener
import sync.SyncNetworkCallback
import sync.WatchedSyncListener
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Application class to handle app-wide configuration and lifecycle events.
 */
class ShowBoxApplication : Application(), DefaultLifecycleObserver {

    /**
     * Assigned in onCreate before anything reads them; the lazy repositories below need
     * sessionManager to be set first.
     */
    lateinit var sessionManager: SessionManager
    lateinit var activationPreferences: ActivationPreferences
    /**
     * Assigned only after the secure-storage checks pass, and the lifecycle observer is registered
     * later still, so onStart and onStop never see it unset.
     */
    lateinit var userDataSyncManager: UserDataSyncManager

    // Application-lifetime scopes - SupervisorJob keeps a failing child from
    // cancelling its siblings.
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Main-thread scope that onStart uses to send the immediate heartbeat.
     */
    val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Runs on each transition of the whole process to the foreground, not on each activity start.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        AppLogger.d("ShowBoxApplication: App moved to foreground")

        // With a stored activation code and a session token, send one heartbeat
        // right away and restart the schedule if it went through.
        val activationCode = activationPreferences.getActivationCode()
        // Both a non-empty activation code and a non-null session token are required; otherwise
        // the heartbeat stays stopped, as onStop left it.
        if (!activationCode.isNullOrEmpty() && SessionTokenStore.init(this).sessionToken != null) {
            val heartbeatScheduler = HeartbeatScheduler.getInstance(this)
            mainScope.launch {
                // While the scheduler is suspended by activation, no heartbeat is sent, but sent
                // is treated as true so the schedule below still restarts.
                val sent = if (heartbeatScheduler.suspendedByActivation) {
                    AppLogger.d("HeartbeatScheduler.sendOneImmediate: suppressed by activation")
                    true
                } else {
                    heartbeatScheduler.activationCode = activationCode
                    heartbeatScheduler.sendHeartbeat()
                }
                if (sent) {
                    // Reached only when the immediate send returned true or was suppressed; a
                    // failed send leaves the scheduler stopped.
                    heartbeatScheduler.start(20, activationCode)
                }
            }
        }

        // Key-based session helper; stays off while the heartbeat is suspended by activation.
        val sessionToken = sessionManager.token
        // The session helper needs a non-empty token and stays off while activation has suspended
        // the heartbeat.
        if (!sessionToken.isNullOrEmpty() && !HeartbeatScheduler.getInstance(this).suspendedByActivation) {
            SessionHelper.getInstance(this).start()
        }

        // VOD reachability probe, only once the coordinator has been set up in onCreate().
        if (VodReachabilityCoordinator.enabled &&
            VodReachabilityCoordinator.sessionManager.hasToken() &&
            ActivationHelper(VodReachabilityCoordinator.appContext).isAvailable() &&
            VodReachabilityCoordinator.probeMutex.tryLock(null)
        ) {
            // The conditions short-circuit left to right, so tryLock is tried only after the
            // others pass. If another probe already holds the mutex, no new probe is launched.
            // enabled is set last in onCreate, so the coordinator's context and session manager
            // are already in place here.
            VodReachabilityCoordinator.scope.launch { VodReachabilityCoordinator.probeNow() }
        }

        // Push pending user data when the app returns to the foreground.
        if (userDataSyncManager.queue.hasPendingChanges()) {
            // Pushes queued favorite, watched, position or settings changes without waiting for
            // the network callback.
            userDataSyncManager.forcePush()
        }
    }

    /**
     * Undoes what onStart started: the heartbeat schedule and the session helper job, then flushes
     * pending sync and prunes old playback positions.
     */
    override fun onStop(owner: LifecycleOwner) {
        AppLogger.d("ShowBoxApplication: App moved to background")
        HeartbeatScheduler.getInstance(this).stop()
        val sessionHelper = SessionHelper.getInstance(this)
        // The cancel and the clear run as one step for any other code that synchronizes on the
        // same helper instance.
        synchronized(sessionHelper) {
            sessionHelper.job?.cancel(null)
            sessionHelper.job = null
        }

        // Flush any pending operations before the app is fully backgrounded.
        if (userDataSyncManager.queue.hasPendingChanges()) {
            userDataSyncManager.forcePush()
        }

        // Cleanup stale playback-position entries in IO.
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on a new IO scope rather than applicationScope; exceptions are caught here so a
            // pruning failure is only logged.
            try {
                val posManager = PlaybackPositionManager(this@ShowBoxApplication)
                posManager.pruneOldEntries()
            } catch (e: Exception) {
                AppLogger.e(e, "ShowBoxApplication: pruneOldEntries failed")
            }
        }
    }

    /**
     * Launch SecureStorageFailureActivity in a fresh task.
     */
    fun showSecureStorageFailure(cause: SecurityException) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context,
        // and CLEAR_TASK drops any activities already in that task.
        val intent = Intent(this, SecureStorageFailureActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // The recovery screen gets "Unknown" when the exception has no message.
            putExtra("cause_message", cause.message ?: "Unknown")
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            cause.printStackTrace(pw)
            // Flushes the PrintWriter so the whole trace is in the StringWriter before toString.
            pw.flush()
            putExtra("stacktrace", sw.toString())
        }
        startActivity(intent)
    }

    /** Factory for RadioViewModel. */
    val sessionDependentFactory: RadioViewModelFactory by lazy {
        // Reading radioRepository.value here builds the repository on the factory's first access,
        // so both share one instance.
        RadioViewModelFactory(this, radioRepository.value)
    }

    /**
     * Built on first access from the current sessionManager.
     */
    val beldaTixRepository: BeldaTixRepository by lazy {
        BeldaTixRepository(sessionManager)
    }

    /** ViewModelFactory for Audio Club. */
    val beldaTixViewModelFactory: ViewModelFactory by lazy {
        ViewModelFactory(this, beldaTixRepository)
    }

    /**
     * The PlaybackSession runs on applicationScope, so its work uses the IO dispatcher and
     * survives the failure of sibling jobs.
     */
    val ratingManager: PlaybackSession by lazy {
        PlaybackSession(applicationScope)
    }

    val channelRepository: ChannelRepository by lazy {
        ChannelRepository(sessionManager)
    }

    /** The radio repository behind [sessionDependentFactory]; the tenant cleaner drops its cache. */
    @JvmField
    val radioRepository: Lazy<RadioRepository> = lazy { RadioRepository(sessionManager) }

    /** [sessionDependentFactory] under the names the radio fragments read. */
    val radioViewModelFactory: RadioViewModelFactory get() = sessionDependentFactory
    /**
     * Both getters return the same lazily built factory, not new copies.
     */
    val appServices: RadioViewModelFactory get() = sessionDependentFactory

    /** [beldaTixViewModelFactory] under the name the audio club fragment reads. */
    val viewModelFactory: ViewModelFactory get() = beldaTixViewModelFactory

    /** [ratingManager] under the names the audio controller and the media service read. */
    val playbackSession: PlaybackSession get() = ratingManager
    /**
     * Same instance as playbackSession and ratingManager.
     */
    val ratingRepository: PlaybackSession get() = ratingManager

    /** [channelRepository] as the lazy holder the channel switch reads. */
    val billingLazy: Lazy<ChannelRepository> = lazy { channelRepository }

    /** The IO application scope under the name the player reads. */
    val ioScope: CoroutineScope get() = applicationScope

    /**
     * Order matters: storage warm-ups and the token store must succeed before any static holder,
     * listener or lifecycle observer is wired, because an early return skips all of them.
     */
    override fun onCreate() {
        super<Application>.onCreate()
        // Forces US locale formatting; onConfigurationChanged reapplies it.
        Locale.setDefault(Locale.US)
        sessionManager = SessionManager(this, true)
        activationPreferences = ActivationPreferences(this)

        // Wait for the encrypted storage warm-ups; any failure routes to the recovery screen.
        val manager = sessionManager
        // The await result is ignored, so on timeout startup continues with whatever error is set,
        // possibly none. The two waits run one after the other, for up to 20 seconds in total.
        manager.warmupLatch.await(10L, TimeUnit.SECONDS)
        val sessionError = manager.warmupError
        val prefs = activationPreferences
        prefs.warmupLatch.await(10L, TimeUnit.SECONDS)
        // The session manager's error wins when both warm-ups failed.
        val warmupError = sessionError ?: prefs.warmupError
        if (warmupError != null) {
            AppLogger.e(warmupError, "ShowBoxApplication: secure storage unavailable \u2014 routing to recovery")
            Log.w(
                "ShowBoxRecovery",
                "secure_storage_wall stage=warmup cause=" + warmupError.javaClass.simpleName + ":" + warmupError.message
            )
            // Errors that are not SecurityException are wrapped in one with the original as cause,
            // so the recovery screen always receives a SecurityException.
            showSecureStorageFailure(
                warmupError as? SecurityException ?: SecurityException("Unable to create secure storage", warmupError)
            )
            // Returning here leaves userDataSyncManager unset and the lifecycle observer
            // unregistered.
            return
        }

        // Drop stored update info once the installed build has caught up with it.
        val preferences = activationPreferences
        // A value of 0 means no update info is stored. A stored 130 is cleared because 132 >= 130,
        // while 140 is kept as a pending update.
        val storedVersionCode = preferences.preferences.getInt("update_version_code", 0)
        if (storedVersionCode > 0 && 132 >= storedVersionCode) {
            preferences.clearUpdateInfo()
            Log.w("UpdateInstall", "clearUpdateInfoIfStale: cleared (current=132, stored=$storedVersionCode)")
        }

        // The cold-start sweep runs off the main thread; only the exception class is logged.
        applicationScope.launch {
            try {
                UpdateManager.sweepColdStart(this@ShowBoxApplication, activationPreferences.getUpdateInfo())
            } catch (e: Exception) {
                Log.w("ShowBoxUpdate", "sweep_cold_start_threw cls=" + e.javaClass.simpleName)
            }
        }

        try {
            // A failure here is routed to recovery just like a warm-up error, and the return below
            // skips the rest of the setup.
            SessionTokenStore.initialize(this, true)
        } catch (e: Exception) {
            AppLogger.e(e, "ShowBoxApplication: SessionTokenStore init failed \u2014 routing to recovery")
            Log.w(
                "ShowBoxRecovery",
                "secure_storage_wall stage=session_token cause=" + e.javaClass.simpleName + ":" + e.message
            )
            showSecureStorageFailure(
                e as? SecurityException ?: SecurityException("Unable to create session-token storage", e)
            )
            return
        }

        // Secure storage came up, so the recovery screen's reset counter is no longer needed.
        val recoveryPrefs = getSharedPreferences("secure_storage_recovery", Context.MODE_PRIVATE)
        if (recoveryPrefs.getLong("first_attempt_at", 0L) != 0L) {
            // commit writes synchronously, so the counter is gone before startup continues.
            recoveryPrefs.edit().clear().commit()
            AppLogger.d("SecureStorageFailureActivity: cleared reset counter after successful init")
        }

        // The null checks assign each holder only once per process.
        if (UrlProvider.preferences == null) {
            UrlProvider.preferences = (applicationContext as ShowBoxApplication).activationPreferences
            AppLogger.d("UrlProvider initialized")
        }
        // The cast returns this same Application, so the holder gets the preferences already
        // warmed up above.
        if (BillingApiClient.preferences == null) {
            BillingApiClient.preferences = (applicationContext as ShowBoxApplication).activationPreferences
            AppLogger.d("BillingApiClient initialized")
        }

        // The raw portal mode value is logged together with its parsed form.
        val portalMode = activationPreferences.getPortalMode()
        Log.w(
            "ShowBoxActivation",
            "portal_mode_startup " + PortalDiagnostics.describe(PortalMode.fromValue(portalMode), portalMode)
        )

        // api, preferences and cache are filled together, guarded only by api being null.
        if (RatingRepository.api == null) {
            RatingRepository.api = RatingApi(applicationContext)
            RatingRepository.preferences = (applicationContext as ShowBoxApplication).activationPreferences
            RatingRepository.cache = RatingCache.open(applicationContext)
            AppLogger.d("RatingRepository initialized")
        }

        ApiClient.init(this, sessionManager)
        ApiEnvironment.appContext = applicationContext
        // The result is discarded; the call is made so the helper instance exists before onStart
        // uses it.
        SessionHelper.getInstance(this)

        VodReachabilityCoordinator.appContext = applicationContext
        VodReachabilityCoordinator.sessionManager = sessionManager
        // Set after appContext and sessionManager so onStart's checks never see a half-configured
        // coordinator.
        VodReachabilityCoordinator.enabled = true

        // Must be assigned before the observer is added, because onStart and onStop read it.
        userDataSyncManager = UserDataSyncManager.getInstance(this)
        FavoritesManager.syncListener = FavoriteSyncListener(this)
        WatchedEpisodesManager.syncListener = WatchedSyncListener(this)
        PlaybackPositionManager.syncListener = PlaybackSyncListener(this)
        SettingsPreferences.syncListener = SettingsSyncListener(this)
        AppLogger.d("ShowBoxApplication: Sync callbacks registered")

        // From here on, onStart and onStop receive process foreground and background events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // If the service cannot be cast, as? yields null and no network callback is registered.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            SyncNetworkCallback(this)
        )

        // Root indicators: su binaries, known root packages and build tags.
        val indicators = ArrayList<String>()
        // Reads exactly the first ten su paths, so the array needs at least ten entries. The break
        // keeps su_binary to a single entry.
        for (i in 0 until 10) {
            val path = RootDetector.suPaths[i]
            val exists = try {
                File(path).exists()
            } catch (e: Exception) {
                // An exception from the check, such as one from file access, counts as not
                // present.
                false
            }
            if (exists) {
                indicators.add("su_binary")
                break
            }
        }
        val foundPackages = ArrayList<String>()
        val pm = packageManager
        // Reads exactly ten package names; a NameNotFoundException means that package is not
        // installed.
        for (i in 0 until 10) {
            val packageName = RootDetector.rootPackages[i]
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                // Keeps only the last dotted segment, so "x.y.z" is reported as "app:z".
                foundPackages.add(packageName.substringAfterLast("."))
            } catch (e: PackageManager.NameNotFoundException) {
                // Package not installed.
            }
        }
        if (foundPackages.isNotEmpty()) {
            indicators.addAll(foundPackages.map { "app:$it" })
        }
        val tags = Build.TAGS
        // Build.TAGS is checked by substring; a tags string holding both test-keys and dev-keys
        // adds both indicators.
        if (tags != null && tags.contains("test-keys")) {
            indicators.add("test_keys")
        }
        if (tags != null && listOf("dev-keys", "userdebug").any { tags.contains(it) }) {
            indicators.add("dangerous_tags")
        }
        if (indicators.isNotEmpty()) {
            // Each result is logged under the RootDetector tag and does not change startup.
            AppLogger.tag("RootDetector")
            AppLogger.w("Device appears to be rooted. Indicators: " + indicators.joinToString())
        } else {
            AppLogger.tag("RootDetector")
            AppLogger.d("Device root check passed - no root indicators found")
        }

        // Runs on the IO dispatcher in the process lifecycle scope. Directors are rehydrated only
        // if actors did not throw, since both share one try.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                ActorCache.rehydrate(filesDir)
                DirectorCache.rehydrate(filesDir)
            } catch (e: Exception) {
                AppLogger.e(e, "ShowBoxApplication: cache rehydrate failed")
            }
        }
        AppLogger.d("ShowBox Application initialized")
    }

    /**
     * The system can restore its own locale on a configuration change, so US is reapplied each
     * time.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Locale.setDefault(Locale.US)
    }
}

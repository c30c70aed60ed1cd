/*
 * Shows a full-screen update overlay on top of the activity's content and runs an app update
 * download and install from it. show() builds the views once and keeps them in fields.
 * startDownload() checks the network, the install permission and policy, then re-resolves the
 * update info in a lifecycleScope coroutine and passes the chosen info to UpdateManager.run with a
 * listener that moves the UpdateStage and redraws the card. A shared generation counter lets
 * coroutine branches and listener callbacks from an abandoned run see that they are stale and
 * return. After an install dispatch, a main-looper watchdog is armed, and the outcome comes back
 * through onInstallResult or is dropped through onInstallAbandoned.
 */
package app.activation

import android.content.Context
import android.content.pm.PackageInstaller
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.AppUpdateInfo
import com.elrenix.mobile.data.models.warnIfDeviceTypeMismatch

import app.runner.ComparisonUtils
import app.session.ActivationPreferences
import app.session.InstallAttemptId
import app.session.InstallAttemptStore
import app.session.UpdateRunState
import app.session.SessionTokenStore
import app.session.UpdateFlow
import app.session.UpdateFlow.UpdateAction
import app.session.UpdateFlow.UpdateMode
import app.session.UpdateFlow.UpdateStage
import app.session.UpdateManager
import app.session.UpdateState

import app.ui.BaseActivity
import logging.AppLogger
import util.getStringArgs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * The mandatory flag drives most differences: a darker scrim, the FORCE_UPDATE mode passed to
 * UpdateFlow, no Later button, D-pad focus locked on the action button, and Exit instead of a
 * hidden button on fatal errors. updateStore supplies the activation code, the secure prefs read
 * by the validity checks, and storage for refreshed update info.
 */
class ForceUpdateHelper(
    @JvmField val activity: BaseActivity,
    private val updateStore: ActivationPreferences,
    private val mandatory: Boolean,
) {

    /**
     * Invoked by dismissOptional after the overlay is torn down, and by the Exit button that
     * showError installs when exitAppAfterAck is true.
     */
    var onDismissed: (() -> Unit)? = null

    @JvmField var onCancelled: (() -> Unit)? = null

    // Fired when a forced-update flow reveals the update is no longer applicable
    var onNoLongerApplicable: (() -> Unit)? = null

    // Fired when the app may not install packages yet and the host has to ask for the permission.
    var onSurfaceRefused: ((AppUpdateInfo) -> Unit)? = null

    // ===== Persistent UI state =====
    private var overlayRoot: FrameLayout? = null
    /**
     * Makes show() a no-op while an overlay exists. dismissOverlay clears it, and dismissOptional
     * and onPermissionGranted read it to ignore calls made after dismissal.
     */
    private var dialogShown = false
    /**
     * The view references below are set in show() and nulled in dismissOverlay. Methods in this
     * class reach them through ?. or ?:, so UI updates that arrive after dismissal change nothing.
     */
    private var summaryText: TextView? = null
    private var changelogScroll: ScrollView? = null
    private var changelogText: TextView? = null
    private var progressFill: View? = null
    private var progressTrack: FrameLayout? = null
    private var progressText: TextView? = null
    /**
     * The label, background and click handler of this button are replaced by showUpdateReady,
     * showError, showRetryError and the progress listener. Which handler is attached depends on
     * the last one of these that ran.
     */
    @JvmField var actionButton: TextView? = null
    private var laterButton: TextView? = null
    private var cancelButton: TextView? = null
    private var statusText: TextView? = null

    /**
     * The UpdateManager of the current run. cancelActiveRun only touches the global run session
     * while this is non-null. startDownload sets it, and both cancelActiveRun and resetRun clear
     * it.
     */
    private var installer: UpdateManager? = null

    // ===== starting / in-flight guard =====
    private var downloadStarting = false

    // ===== Install-outcome model =====
    private val storeLazy = lazy { InstallAttemptStore(activity.applicationContext) }
    /**
     * Created on first access with the application context, so the store does not hold the
     * activity.
     */
    val store: InstallAttemptStore get() = storeLazy.value
    /**
     * The handle from the InstallDispatched event. onInstallAbandoned compares its nonce with the
     * stored attempt's nonce before abandoning a session, so it only abandons the hand-off made
     * from this helper.
     */
    @JvmField var installHandle: InstallAttemptId? = null

    // Set once a progress update was re-posted because the track had not been laid out yet.
    @JvmField var surfaceRetryPosted = false

    // Keep-screen-on flag for update surface
    private fun setKeepScreenOn(on: Boolean) {
        // The keep-screen-on flag is added at the end of show() and cleared in dismissOverlay.
        // When the window is null, nothing changes.
        val w = activity.window
        if (w != null) {
            if (on) {
                w.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                AppLogger.d("ForceUpdateHelper: Keep screen on ENABLED")
            } else {
                w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                AppLogger.d("ForceUpdateHelper: Keep screen on DISABLED")
            }
        }
    }

    // ===== Install watchdog =====
    private val mainHandler = Handler(Looper.getMainLooper())
    // The currently armed watchdog runnable; null when no watchdog is pending.
    private var watchdogRunnable: Runnable? = null
    /**
     * Stops armInstallWatchdog from posting a second runnable. Both the runnable and
     * cancelInstallWatchdog clear it.
     */
    @JvmField var watchdogArmed = false

    /**
     * 30000 ms is 30 seconds. The InstallDispatched branch writes this value again before each
     * arming, so an outside change only holds until the next dispatch.
     */
    @JvmField var watchdogTimeoutMs: Long = 30000L
    /**
     * Taken from elapsedRealtime, which counts from boot and does not jump when the wall clock is
     * changed.
     */
    private var watchdogStartedAt: Long = 0L

    /**
     * When false, armInstallWatchdog returns before posting anything.
     */
    private var watchdogEnabled: Boolean = true

    /**
     * Set to true when an install was dispatched without a handle, meaning the stored attempt
     * cannot be matched by nonce. cancelInstallWatchdog resets it.
     */
    @JvmField var showInstallerHint = false

    /**
     * Set to true only in the InstallDispatched branch. It is the first condition
     * armInstallWatchdog checks, so the watchdog cannot be armed before a real dispatch.
     */
    private var awaitingInstall = false

    /**
     * Builds the card top to bottom: icon, title, summary, divider, changelog, progress track,
     * progress text, Update, Later, Cancel, status. It stores updateInfo before building, because
     * startDownload returns at once without it.
     */
    fun show(info: AppUpdateInfo) {
        if (dialogShown) return
        dialogShown = true
        updateInfo = info

        // The overlay is added last to the activity's content view, so it draws above the existing
        // content and fills it.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)

        // ===== Overlay =====
        val overlay = FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The two ARGB colors share RGB and differ only in alpha: CC (204 of 255, about 80%)
            // for mandatory and B3 (179, about 70%) for optional.
            setBackgroundColor(
                Color.parseColor(if (mandatory) "#CC0A0C10" else "#B30A0C10")
            )
            // The overlay consumes touches so the content behind it cannot be reached.
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            // The overlay only takes focus when none of its children will, so D-pad focus goes to
            // the buttons first.
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            // Returning false consumes no keys here, so back and D-pad events keep their normal
            // route to the focused view and the activity.
            setOnKeyListener { _, _, _ -> false }
        }

        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#252525"))
                cornerRadius = dp(activity, 24).toFloat()
            }
            // Padding is given in raw pixels, while the corner radius and the width cap go through
            // dp().
            setPadding(48, 40, 48, 36)
            gravity = Gravity.CENTER_HORIZONTAL

            // The card is 85% of the screen width, capped at dp(500). For example, on a 1080 px
            // wide screen 85% is 918 px, and that is used whenever dp(500) comes out larger.
            val cardWidth = Math.min(
                (activity.resources.displayMetrics.widthPixels * 0.85).toInt(),
                dp(activity, 500)
            )
            layoutParams = FrameLayout.LayoutParams(
                cardWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        // ===== Header / Icon =====
        card.addView(TextView(activity).apply {
            text = "⚠️"
            textSize = 40f
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 16)
        })

        card.addView(TextView(activity).apply {
            text = activity.getString(
                if (mandatory) R.string.update_title_mandatory
                else R.string.update_title_optional
            )
            textSize = 22f
            setTextColor(ContextCompat.getColor(activity, R.color.settings_accent_blue))
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 12)
        })

        // ===== Update summary =====
        val summary = TextView(activity).apply {
            text = formatSummary(info)
            textSize = 15f
            setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 16)
        }
        // Kept so applyForcedUpdate can rewrite the version line in place when the server reports
        // a newer build.
        summaryText = summary
        card.addView(summary)

        // ===== Divider =====
        val divider = View(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2
            ).apply { setMargins(0, 4, 0, 16) }
            setBackgroundColor(Color.parseColor("#333333"))
        }
        card.addView(divider)

        // ===== Changelog =====
        val scroll = ScrollView(activity).apply {
            // For mandatory updates the changelog area wraps its content; for optional ones it is
            // a fixed dp(120) high scroll area.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (mandatory) ViewGroup.LayoutParams.WRAP_CONTENT else dp(activity, 120)
            ).apply { bottomMargin = 16 }
        }
        val changelog = TextView(activity).apply {
            textSize = 13f
            setTextColor(Color.parseColor("#888888"))
            // showChangelog writes at most 6 bullets, but a long entry can wrap, so this cap of 8
            // lines can still cut text off.
            maxLines = 8
            setPadding(8, 0, 8, 0)
        }
        scroll.addView(changelog)
        card.addView(scroll)
        changelogScroll = scroll
        changelogText = changelog
        // Hides the whole scroll area when the changelog is null or empty.
        showChangelog(info)

        // ===== Progress bar =====
        val track = FrameLayout(activity).apply {
            // The track is 16 px high and stays GONE until startDownload shows it.
            // showUpdateReady, showError and showRetryError hide it again.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 16
            ).apply {
                topMargin = 8
                bottomMargin = 4
            }
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#33FFFFFF"))
                cornerRadius = dp(activity, 8).toFloat()
            }
            visibility = View.GONE
        }
        val fill = View(activity).apply {
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(activity, R.color.settings_accent_blue))
                cornerRadius = dp(activity, 8).toFloat()
            }
            // The fill starts at zero width. setProgress later sets its width as a share of the
            // track's measured width.
            layoutParams = FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        track.addView(fill)
        progressFill = fill
        progressTrack = track
        card.addView(track)

        // ===== Progress text =====
        val progress = TextView(activity).apply {
            text = ""
            textSize = 13f
            setTextColor(Color.parseColor("#888888"))
            gravity = Gravity.CENTER
            visibility = View.GONE
            setPadding(0, 0, 0, 12)
            // A polite live region makes screen readers announce each new progress line without
            // cutting off speech in progress.
            accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
        }
        progressText = progress
        card.addView(progress)

        // ===== Update Now button =====
        val btnShape = GradientDrawable().apply {
            setColor(ContextCompat.getColor(activity, R.color.settings_accent_blue))
            cornerRadius = dp(activity, 12).toFloat()
        }
        val updateButton = TextView(activity).apply {
            text = activity.getString(R.string.update_button_update_now)
            textSize = 17f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            background = btnShape
            isFocusable = true
            isFocusableInTouchMode = true
            setPadding(48, 20, 48, 20)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 12 }
            onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

            // startDownload has its own guards on updateInfo, stage and downloadStarting, so
            // repeated taps during a run fall through.
            setOnClickListener { startDownload() }
            setOnKeyListener { _, _, _ -> false }

            // A generated id is needed because the nextFocus*Id properties below point at the
            // button's own id, which keeps focus from leaving it.
            id = View.generateViewId()
            // Mandatory overlays keep D-pad focus on this button in every direction.
            if (mandatory) {
                nextFocusUpId = id
                nextFocusDownId = id
                nextFocusLeftId = id
                nextFocusRightId = id
            }
        }
        actionButton = updateButton
        card.addView(updateButton)

        // ===== "Later" button =====
        // For mandatory updates, no "Later" button is shown.
        if (!mandatory) {
            val laterShape = GradientDrawable().apply {
                setColor(Color.parseColor("#333333"))
                cornerRadius = dp(activity, 12).toFloat()
                setStroke(dp(activity, 1), Color.parseColor("#555555"))
            }
            val later = TextView(activity).apply {
                text = activity.getString(R.string.update_button_later)
                textSize = 15f
                setTextColor(ContextCompat.getColor(activity, R.color.text_secondary))
                typeface = Typeface.DEFAULT
                gravity = Gravity.CENTER
                background = laterShape
                isFocusable = true
                isFocusableInTouchMode = true
                setPadding(48, 16, 48, 16)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = 8 }
                onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

                // This is the only way the user can close an optional dialog from the card without
                // going through handleBack.
                setOnClickListener { dismissOptional() }
                setOnKeyListener { _, _, _ -> false }
            }
            laterButton = later
            card.addView(later)
        }

        // ===== Cancel button (visible only during active download/install) =====
        val cancelShape = GradientDrawable().apply {
            setColor(Color.parseColor("#333333"))
            cornerRadius = dp(activity, 12).toFloat()
            setStroke(dp(activity, 1), Color.parseColor("#555555"))
        }
        val cancel = TextView(activity).apply {
            text = activity.getString(R.string.update_button_cancel)
            textSize = 15f
            setTextColor(ContextCompat.getColor(activity, R.color.text_secondary))
            typeface = Typeface.DEFAULT
            gravity = Gravity.CENTER
            background = cancelShape
            isFocusable = true
            isFocusableInTouchMode = true
            setPadding(48, 16, 48, 16)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 8 }
            // updateButtonVisibility shows this button only while UpdateFlow reports a
            // CANCEL_AND_DISMISS or CANCEL_AND_KEEP action.
            visibility = View.GONE
            contentDescription = activity.getString(R.string.update_button_cancel_content_description)
            onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

            setOnClickListener { cancelDownload() }
            setOnKeyListener { _, _, _ -> false }
            id = View.generateViewId()
        }
        cancelButton = cancel
        card.addView(cancel)

        // ===== Status text (errors, navigation) =====
        val status = TextView(activity).apply {
            text = ""
            textSize = 13f
            setTextColor(ContextCompat.getColor(activity, R.color.settings_logout_red))
            gravity = Gravity.CENTER
            visibility = View.GONE
            setPadding(0, 12, 0, 0)
            // Error and hint messages are limited to three lines so they cannot push the buttons
            // off the card.
            maxLines = 3
        }
        statusText = status
        card.addView(status)

        overlay.addView(card)
        root.addView(overlay)
        overlayRoot = overlay

        // Sets Later and Cancel from the current stage before the first frame. Without this,
        // Cancel stays GONE and Later stays visible no matter the stage.
        updateButtonVisibility()
        // Auto-focus "Update Now" so D-pad users don't land on a dead overlay.
        updateButton.post(Runnable {
            if (!updateButton.isFocused && updateButton.isFocusable) {
                updateButton.requestFocus()
            }
        })
        setKeepScreenOn(true)
        AppLogger.d("Force update screen shown for version ${info.latestVersionName}")
    }

    /**
     * Puts the action button back to its first state: enabled, clickable, labelled Update now,
     * blue, and wired to startDownload. This undoes the Exit or Retry handler that showError set
     * and the isClickable=false that startDownload set. It leaves `state` alone, so every caller
     * sets the stage itself.
     */
    private fun showUpdateReady() {
        downloadStarting = false
        downloadingStatusShown = false
        progressTrack?.visibility = View.GONE
        progressText?.visibility = View.GONE
        actionButton?.let { button ->
            button.isEnabled = true
            button.isClickable = true
            button.visibility = View.VISIBLE
            button.text = activity.getString(R.string.update_button_update_now)
            button.background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(activity, R.color.settings_accent_blue))
                cornerRadius = dp(activity, 12).toFloat()
            }
            button.setOnClickListener { startDownload() }
            button.setOnKeyListener { _, _, _ -> false }
            // The focusability and focus change is posted so it happens after the current layout
            // pass.
            button.post(Runnable {
                button.isFocusable = true
                if (!button.isFocused) button.requestFocus()
            })
        }
        statusText?.visibility = View.GONE
        updateButtonVisibility()
    }

    /**
     * Shows at most the first six entries, each on its own line as "• entry". For example, a
     * changelog of 9 items shows items 1 to 6, and a null or empty list hides the area.
     */
    private fun showChangelog(info: AppUpdateInfo) {
        val entries = info.changelog?.takeIf { it.isNotEmpty() }
        if (entries == null) {
            changelogScroll?.visibility = View.GONE
            return
        }
        changelogText?.text = entries.take(6).joinToString("\n") { "• $it" }
        changelogScroll?.visibility = View.VISIBLE
    }

    /**
     * Button visibility comes only from UpdateFlow.action(state, updateMode). Every path that
     * changes `state` calls this afterwards, either directly or through showUpdateReady, showError
     * or showRetryError.
     */
    private fun updateButtonVisibility() {
        val act = UpdateFlow.action(state, updateMode)
        // Cancel button: visible ONLY during active download or active install.
        cancelButton?.visibility = when (act) {
            UpdateAction.CANCEL_AND_DISMISS, UpdateAction.CANCEL_AND_KEEP -> View.VISIBLE
            else -> View.GONE
        }
        // "Later" button: only while the dialog can simply be dismissed.
        laterButton?.visibility = when (act) {
            UpdateAction.DISMISS -> View.VISIBLE
            else -> View.GONE
        }
    }

    // ==== Download and install ====

    private var updateInfo: AppUpdateInfo? = null

    // Whether the action button already shows the "downloading" label for the current run.
    private var downloadingStatusShown = false

    // Bumped whenever a run starts or is abandoned; stale callbacks compare against it.
    private var generation = 0L

    // Id of the registered download run, -1 when there is none.
    @Volatile
    private var activeRunId: Long = -1L

    /**
     * No run exists while this is IDLE, and startDownload only starts from IDLE. The listener
     * moves it through PREPARING, DOWNLOADING, VERIFYING, PREPARING_INSTALL and
     * INSTALL_DISPATCHED. Cancels, errors, install results, abandons and dismissal all return it
     * to IDLE.
     */
    private var state: UpdateStage = UpdateStage.IDLE
        private set
    /**
     * The coroutine launched by startDownload. cancelActiveRun cancels it, while resetRun only
     * drops the reference.
     */
    private var downloadJob: Job? = null

    /**
     * Mandatory helpers report FORCE_UPDATE and optional ones report SETTINGS. UpdateFlow uses
     * this mode together with the stage.
     */
    private val updateMode: UpdateMode
        get() = if (mandatory) UpdateMode.FORCE_UPDATE else UpdateMode.SETTINGS

    /**
     * Back follows the same action table as button visibility. CANCEL_AND_DISMISS stops the run
     * before the dismissal, and SUPPRESS_AND_DISMISS abandons a dispatched install. Any other
     * action leaves the overlay as it is.
     */
    fun handleBack() {
        when (UpdateFlow.action(state, updateMode)) {
            UpdateAction.CANCEL_AND_DISMISS -> { cancelDownload(); dismissOptional() }
            UpdateAction.CANCEL_AND_KEEP -> cancelDownload()
            UpdateAction.DISMISS -> dismissOptional()
            UpdateAction.SUPPRESS_AND_DISMISS -> onInstallAbandoned()
            else -> Unit
        }
    }

    /**
     * The watchdog and the run are stopped before the views are released. Because cancelActiveRun
     * also bumps generation, callbacks from the old run see a stale generation. updateInfo is
     * kept, and no callback is invoked here, so callers choose whether to fire onDismissed or
     * onNoLongerApplicable.
     */
    fun dismissOverlay() {
        cancelInstallWatchdog()
        cancelActiveRun()
        downloadStarting = false
        downloadingStatusShown = false
        state = UpdateStage.IDLE
        installHandle = null
        // The overlay is removed from whatever parent holds it, which is the content view that
        // show() added it to.
        overlayRoot?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlayRoot = null
        summaryText = null
        changelogScroll = null
        changelogText = null
        actionButton = null
        laterButton = null
        cancelButton = null
        statusText = null
        progressFill = null
        progressText = null
        progressTrack = null
        dialogShown = false
        setKeepScreenOn(false)
        AppLogger.d("Force update helper cleaned up")
    }

    /**
     * Before the overlay is closed from its key handlers: a dispatched install is abandoned, an
     * active run cancelled.
     */
    fun prepareClose() {
        // A dispatched install has left the download pipeline, so it is handed to
        // onInstallAbandoned; any other stage goes to cancelDownload.
        if (state == UpdateStage.INSTALL_DISPATCHED) onInstallAbandoned() else cancelDownload()
    }

    /**
     * Reached from the Later button, from a DISMISS back action, and from a refreshed optional
     * update that is no longer valid. The run is stopped first, the overlay is torn down, and then
     * onDismissed fires.
     */
    private fun dismissOptional() {
        if (!dialogShown) return
        if (state == UpdateStage.INSTALL_DISPATCHED) {
            onInstallAbandoned()
        } else {
            cancelDownload()
        }
        dismissOverlay()
        onDismissed?.invoke()
        AppLogger.d("Optional update dialog dismissed by user")
    }

    /**
     * Does nothing when already IDLE. Otherwise it stops the run and the watchdog and returns the
     * card to the ready layout. It does not abandon an install session; that is done in
     * onInstallAbandoned.
     */
    private fun cancelDownload() {
        if (state == UpdateStage.IDLE) return
        cancelActiveRun()
        cancelInstallWatchdog()
        state = UpdateStage.IDLE
        installHandle = null
        showUpdateReady()
        AppLogger.d("Force update: download cancelled by user")
    }

    /**
     * Cancels the download job and, if the globally active run is the one this helper
     * registered, that run and its calls.
     */
    private fun cancelActiveRun() {
        // Bumping generation first makes listener events or coroutine branches from this run
        // compare unequal and return, even if they arrive after the job is cancelled.
        generation += 1
        downloadJob?.cancel()
        downloadJob = null

        if (activeRunId >= 0L && installer != null) {
            val expectedId = activeRunId
            // The run session is global. Cancelling only when its id matches the id recorded by
            // onRunStarted keeps this helper from stopping a run that another caller started.
            val active = UpdateRunState.currentSession.get()
            if (active != null && active.id == expectedId) {
                Log.w("ShowBoxUpdate", "cancel_requested run=${active.id}")
                // The session is marked cancelled, then its callback is cancelled, then each
                // network call is cancelled. An exception from one call's cancel is swallowed, so
                // the remaining calls are still cancelled.
                active.cancelled = true
                active.callback.cancel()
                for (c in active.calls) { try { c.cancel() } catch (_: Throwable) {} }
            } else {
                Log.w(
                    "ShowBoxUpdate",
                    "cancel_ignored_foreign_run expected=$expectedId active=${active?.id ?: "none"}"
                )
            }
        }
        // Cleared in both branches, so a second cancel does nothing unless a new run has
        // registered.
        installer = null
        activeRunId = -1L
    }

    /**
     * Forgets the current run without cancelling it.
     */
    private fun resetRun() {
        // Unlike cancelActiveRun, this does not cancel the job or the global session. It only
        // makes this helper ignore later callbacks by bumping generation and dropping its
        // references. It is used once a run has ended by itself through dispatch, a Failed event,
        // an Idle event or an error.
        generation += 1
        downloadJob = null
        installer = null
        activeRunId = -1L
    }

    /**
     * Errors are shown in the logout red and neutral messages in the secondary text color. The
     * status line is made visible in both cases.
     */
    private fun setStatus(message: String, isError: Boolean) {
        statusText?.let { status ->
            status.text = message
            status.setTextColor(
                ContextCompat.getColor(
                    activity,
                    if (isError) R.color.settings_logout_red else R.color.text_secondary
                )
            )
            status.visibility = View.VISIBLE
        }
    }

    /**
     * Ends the run and shows one of three layouts. With exitAppAfterAck the button becomes Exit
     * and calls onDismissed. When the error is not retryable the button is hidden. Otherwise the
     * button becomes Retry and calls startDownload. For example, an install conflict on a
     * mandatory helper gives Exit, and on an optional one gives no action button.
     */
    fun showError(message: String, isRetryable: Boolean, exitAppAfterAck: Boolean, isError: Boolean) {
        cancelInstallWatchdog()
        state = UpdateStage.IDLE
        installHandle = null
        // The run is only forgotten, not cancelled, because callers reach this after the run or
        // install has already ended.
        resetRun()
        downloadStarting = false
        downloadingStatusShown = false
        setStatus(message, isError)
        progressTrack?.visibility = View.GONE
        progressText?.visibility = View.GONE

        if (exitAppAfterAck) {
            // Single Exit button; the "Later" button is hidden.
            laterButton?.visibility = View.GONE
            actionButton?.apply {
                isEnabled = true
                isClickable = true
                visibility = View.VISIBLE
                text = activity.getString(R.string.update_button_exit)
                background = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(activity, R.color.settings_accent_blue))
                    cornerRadius = dp(activity, 12).toFloat()
                }
                // The Exit button only invokes onDismissed; it does not call dismissOverlay, so
                // what happens next is up to the host.
                setOnClickListener { onDismissed?.invoke() }
                setOnKeyListener { _, _, _ -> false }
                post(Runnable {
                    if (!isFocused) requestFocus()
                })
            }
        } else if (!isRetryable) {
            actionButton?.visibility = View.GONE
        } else {
            actionButton?.apply {
                isEnabled = true
                isClickable = true
                visibility = View.VISIBLE
                text = activity.getString(R.string.update_button_retry)
                background = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(activity, R.color.settings_accent_blue))
                    cornerRadius = dp(activity, 12).toFloat()
                }
                setOnClickListener { startDownload() }
                setOnKeyListener { _, _, _ -> false }
                post(Runnable {
                    if (!isFocused && isFocusable) {
                        requestFocus()
                    }
                })
            }
        }
        updateButtonVisibility()
    }

    /**
     * Unlike showError, this cancels the active run. It also keeps the button's current click
     * handler, which after show() or showUpdateReady is startDownload, and it does not change the
     * button's visibility.
     */
    private fun showRetryError(message: String) {
        cancelActiveRun()
        cancelInstallWatchdog()
        downloadStarting = false
        downloadingStatusShown = false
        state = UpdateStage.IDLE
        installHandle = null
        setStatus(message, isError = true)
        actionButton?.apply {
            isEnabled = true
            isClickable = true
            text = activity.getString(R.string.update_button_retry)
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(activity, R.color.settings_accent_blue))
                cornerRadius = dp(activity, 12).toFloat()
            }
            // Focus is posted so it lands after the relabelled button is laid out again.
            post { requestFocus() }
        }
        progressTrack?.visibility = View.GONE
        progressText?.visibility = View.GONE
        updateButtonVisibility()
    }

    /** Single install-outcome reader. */
    fun onInstallResult(attempt: InstallAttemptStore.Attempt) {
        // The watchdog, stage, handle and stored attempt are reset before branching, so every
        // outcome starts from IDLE and the same attempt is not read a second time.
        cancelInstallWatchdog()
        state = UpdateStage.IDLE
        installHandle = null
        store.clear()
        // terminalStatus carries a PackageInstaller status code. SUCCESS is only logged, a
        // conflict is a non-retryable error, an abort from the user is a neutral retry, and any
        // other status is a generic retryable error.
        when (attempt.terminalStatus) {
            PackageInstaller.STATUS_SUCCESS -> {
                AppLogger.w("Install resolved: SUCCESS")
            }
            PackageInstaller.STATUS_FAILURE_CONFLICT -> {
                showError(
                    activity.getString(R.string.update_error_install_conflict),
                    isRetryable = false,
                    exitAppAfterAck = mandatory,
                    isError = true
                )
            }
            PackageInstaller.STATUS_FAILURE_ABORTED -> showError(
                activity.getString(R.string.update_error_install_cancelled),
                isRetryable = true, exitAppAfterAck = false, isError = false
            )
            else -> {
                // Leftover update files are cleaned only when no new run is starting and policy
                // does not refuse updates.
                if (!downloadStarting && !UpdateRunState.isRefusedByPolicy()) {
                    UpdateManager(activity).cleanupStaleFiles()
                }
                showError(
                    activity.getString(R.string.update_error_install_generic),
                    isRetryable = true, exitAppAfterAck = false, isError = true
                )
            }
        }
    }

    /**
     * User-cancel: re-reads the stored attempt and abandons its session
     * when it still belongs to this helper's hand-off.
     */
    private fun onInstallAbandoned() {
        // An attempt counts as this helper's only when it has no terminal status, its phase is not
        // FALLBACK_DISPATCHED, and its nonce equals installHandle's nonce. When installHandle is
        // null, only an attempt whose nonce is also null matches.
        cancelInstallWatchdog()
        val current = store.get()
        val mine = current?.takeIf { it.terminalStatus == null && it.phase != "FALLBACK_DISPATCHED" }
            ?.takeIf { it.nonce == installHandle?.nonce }
        if (mine != null) {
            val id = mine.sessionId
            // The session id is suppressed before the session is abandoned and the record cleared.
            store.suppress(id)
            UpdateManager.abandonInstallSession(activity, id)
            store.clear()
        }
        installHandle = null
        resetRun()
        state = UpdateStage.IDLE
        showUpdateReady()
        // The neutral status is set after showUpdateReady, because showUpdateReady hides the
        // status line.
        setStatus(activity.getString(R.string.update_neutral_install_not_finished), false)
    }

    /**
     * Arms only after a dispatch has set awaitingInstall, only when the watchdog is enabled, and
     * only when none is pending. The runnable is posted on the main looper after the timeout, for
     * example 30 seconds for the default 30000.
     */
    fun armInstallWatchdog() {
        if (!awaitingInstall || !watchdogEnabled || watchdogArmed) return
        val wd = watchdogTimeoutMs.toSafeMillis()
        val rx = Runnable {
            // Cleared before acting, so a cancelInstallWatchdog call inside the watchdog (d_2 case 6)
            // finds nothing left to remove.
            watchdogArmed = false
            watchdogRunnable = null
            AppLogger.w("Install watchdog fired after ${wd}ms")
            // When it fires, it acts only if the install is still dispatched. An install result or
            // cancel that arrived first has already set another stage.
            if (state == UpdateStage.INSTALL_DISPATCHED) {
                d.d_2(6, this).run()
            }
        }
        watchdogRunnable = rx
        watchdogArmed = true
        watchdogStartedAt = SystemClock.elapsedRealtime()
        mainHandler.postDelayed(rx, wd)
        AppLogger.d("Install watchdog armed for ${wd}ms")
    }

    /**
     * Besides removing a pending runnable, this clears awaitingInstall and showInstallerHint. A
     * later armInstallWatchdog call then does nothing until a new InstallDispatched event sets
     * awaitingInstall again.
     */
    fun cancelInstallWatchdog() {
        watchdogRunnable?.let { mainHandler.removeCallbacks(it) }
        watchdogRunnable = null
        watchdogArmed = false
        awaitingInstall = false
        showInstallerHint = false
    }

    /**
     * Version line plus the download size in parentheses when it is known.
     */
    private fun formatSummary(info: AppUpdateInfo): String {
        // Builds one line: the formatted version line, plus two spaces and the formatted size in
        // parentheses when fileSize is known and positive. A null or zero size adds nothing.
        return buildString {
            val versionName = info.latestVersionName
                ?: activity.getString(R.string.update_version_unknown)
            append(activity.getString(R.string.update_version_line, versionName))
            val size = info.fileSize
            if (size != null && size > 0L) {
                append("  (" + ComparisonUtils.formatBytes(size) + ")")
            }
        }
    }

    /**
     * Re-fetches the update info through the activation endpoint so a download never starts
     * from a stale URL. Falls back to the cached info when the request fails.
     */
    private suspend fun resolveDownloadInfo(cached: AppUpdateInfo): UpdateState {
        // Without a stored activation code no request is made and InitialState is returned.
        // startDownload shows that as a retryable no-activation error.
        val code = updateStore.getActivationCode() ?: ""
        if (code.isEmpty()) return UpdateState.InitialState.INSTANCE

        try {
            // The network call runs on the IO dispatcher, and the result is examined back in the
            // caller's context.
            val json = withContext(Dispatchers.IO) { refreshDownloadUrl(code) }

            // Counts as success only when the HTTP status is successful and the body's own success
            // flag is true. Anything else falls back to the cached info.
            val requestSucceeded = json.isSuccessful && json.body()?.success == true
            if (requestSucceeded) {
                json.body()?.data?.let { warnIfDeviceTypeMismatch(it) }
                (json.body()?.data?.sessionToken)?.takeIf { it.isNotBlank() }?.let { token ->
                    runCatching { SessionTokenStore.get(activity).sessionToken = token }
                        .onFailure { AppLogger.w("refreshDownloadUrl: could not persist re-issued session token") }
                }
            } else {
                AppLogger.w("Force update: URL refresh failed (${json.code()}), using cached")
            }

            val fresh = if (requestSucceeded) json.body()?.data?.appUpdate else null

            // Branches are checked in order: failure, no update in the reply, no download URL,
            // then version codes. For example, cached code 41 and fresh code 42 give
            // VersionChangedState. The same codes, or a null code on either side, give FreshState.
            return when {
                !requestSucceeded -> UpdateState.UnreachableState(cached)
                fresh == null ->
                    // Reachable but the update was withdrawn: keep the cached record marked as no update.
                    UpdateState.NoDownloadUrlState(
                        cached.copy(
                            hasUpdate = false, downloadUrl = null, isForceUpdate = false,
                        )
                    )
                fresh.downloadUrl.isNullOrEmpty() -> UpdateState.NoDownloadUrlState(fresh)
                else -> {
                    val oldCode = cached.latestVersionCode
                    val newCode = fresh.latestVersionCode
                    if (oldCode != null && newCode != null && oldCode != newCode)
                        UpdateState.VersionChangedState(fresh)
                    else
                        UpdateState.FreshState(fresh)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling downloadJob ends the coroutine instead of turning into
            // an UnreachableState that carries on with the cached info.
            throw e
        } catch (e: Exception) {
            AppLogger.w(e, "Force update: URL refresh failed, using cached")
            return UpdateState.UnreachableState(cached)
        }
    }

    /**
     * Read again on every access, so each check sees the flags as currently stored.
     */
    private val securePrefs get() = updateStore.getSecurePrefs()

    /** The activation call again, for a fresh download URL. */
    private suspend fun refreshDownloadUrl(code: String) = refreshDownloadUrlCoroutine(this, code)

    /** Watchdog delay as a postDelayed argument: never negative. */
    private fun Long.toSafeMillis(): Long = coerceAtLeast(0L)

    /**
     * Only acts for mandatory helpers. It saves the info and then checks the force and
     * availability flags, the version and Android compatibility again. If they still hold, the
     * card is reset to offer the new version. Otherwise the overlay is removed and
     * onNoLongerApplicable fires.
     */
    private fun applyForcedUpdate(info: AppUpdateInfo) {
        if (!mandatory) return
        updateStore.saveUpdateInfo(info)

        if (installer == null) {
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build()
            val mainHandler = Handler(Looper.getMainLooper())
        }

        if (securePrefs.getBoolean("update_force", false) &&
            securePrefs.getBoolean("update_available", false) &&
            UpdateManager.isNewerVersion(info) &&
            UpdateManager.isAndroidCompatible(info)
        ) {
            updateInfo = info
            // Bumping generation makes callbacks from any earlier run return early before the card
            // is redrawn for the new version.
            generation += 1
            downloadStarting = false
            downloadingStatusShown = false
            state = UpdateStage.IDLE
            summaryText?.text = formatSummary(info)
            showChangelog(info)
            showUpdateReady()
            val vChanged = activity.getString(
                R.string.update_version_changed,
                info.latestVersionName ?: activity.getString(R.string.update_version_unknown)
            )
            setStatus(vChanged, isError = false)
        } else {
            Log.w(
                "ShowBoxUpdate",
                "force_update_no_longer_applicable latest=${info.latestVersionCode} minSdk=${info.minAndroidVersion}"
            )
            // The overlay is torn down before the host callback, so the host sees a dismissed
            // helper.
            dismissOverlay()
            onNoLongerApplicable?.invoke()
        }
    }

    /**
     * Checks network and install permission, refreshes the download info and runs the download.
     */
    fun startDownload() {
        // Guards run in order: shown info, IDLE stage, not already starting, network, install
        // permission, then policy. Each failing guard returns before any run state is touched,
        // except the policy guard, which also resets the run and redraws the ready card.
        val info = updateInfo ?: return
        if (state != UpdateStage.IDLE) return
        // Guard against a second download run while one is starting.
        if (downloadStarting) return
        cancelInstallWatchdog()
        statusText?.visibility = View.GONE
        // Accepts any active network that declares the INTERNET capability. It does not check that
        // the network actually reaches the server.
        val hasNetwork = run {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val active = cm.activeNetwork
            active != null && cm.getNetworkCapabilities(active)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        if (!hasNetwork) {
            setStatus(activity.getString(R.string.update_error_no_network), isError = true)
            return
        }
        // From Android 8.0 (API 26) the app needs user approval to install packages. The host gets
        // the info through onSurfaceRefused, and onPermissionGranted restarts the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()) {
            onSurfaceRefused?.invoke(info)
            return
        }
        if (UpdateRunState.isRefusedByPolicy()) {
            Log.w("ShowBoxUpdate", "surface_refused_pre_refresh surface=${updateMode.label}")
            resetRun()
            state = UpdateStage.IDLE
            showUpdateReady()
            setStatus(activity.getString(R.string.update_refused), isError = false)
            return
        }
        // downloadStarting stays true until the run is dispatched, fails, is cancelled or is
        // reset.
        downloadStarting = true
        state = UpdateStage.PREPARING
        // g is this run's generation. Each branch compares it with generation after the refresh
        // suspends, so a cancel or dismissal during the refresh stops the branch from touching the
        // UI.
        val g = generation + 1
        generation = g
        // Once set, every later listener event is ignored, so a stray progress event cannot
        // overwrite the waiting-for-installer state.
        var dispatched = false
        actionButton?.let { button ->
            button.isClickable = false // mid-flight tap guard.
            button.text = activity.getString(R.string.update_status_preparing)
            button.background = GradientDrawable().apply {
                setColor(Color.parseColor("#555555"))
                cornerRadius = dp(activity, 12).toFloat()
            }
        }
        progressTrack?.visibility = View.VISIBLE
        progressText?.visibility = View.VISIBLE
        progressText?.text = activity.getString(R.string.update_progress_initial)
        updateButtonVisibility()
        downloadingStatusShown = false
        // A new manager is made for each start and kept in installer, so cancelActiveRun knows a
        // run belongs to this helper.
        val manager = UpdateManager(activity)
        installer = manager
        // lifecycleScope ties the coroutine to the activity; it is cancelled when the activity is
        // destroyed.
        downloadJob = activity.lifecycleScope.launch {
            val target: AppUpdateInfo = when (val resolved = resolveDownloadInfo(info)) {
                // No activation code stored.
                is UpdateState.InitialState -> {
                    if (g != generation) return@launch
                    showRetryError(activity.getString(R.string.update_error_no_activation))
                    return@launch
                }
                is UpdateState.VersionChangedState -> {
                    // The fresh info is saved before the generation check, so it is kept even when
                    // the run was abandoned meanwhile. Mandatory helpers re-render for the new
                    // version; optional ones cancel and show the new version with Retry.
                    updateStore.saveUpdateInfo(resolved.fresh)
                    if (g != generation) return@launch
                    if (mandatory) {
                        applyForcedUpdate(resolved.fresh)
                    } else {
                        cancelActiveRun()
                        val versionName = resolved.fresh.latestVersionName
                            ?: activity.getString(R.string.update_version_unknown)
                        val msg = activity.getString(R.string.update_version_changed, versionName)
                        showRetryError(msg)
                    }
                    return@launch
                }
                is UpdateState.NoDownloadUrlState -> {
                    updateStore.saveUpdateInfo(resolved.fresh)
                    // Stored before the generation check, so a later Retry starts from the
                    // refreshed info.
                    updateInfo = resolved.fresh
                    if (g != generation) return@launch
                    // With mandatory set and no longer forced, applyForcedUpdate decides whether
                    // to re-render or dismiss. With optional set and no longer forced, the card
                    // returns to ready with a neutral note. While still forced with no URL, it
                    // shows a retryable temporary error.
                    val stillForced = securePrefs.getBoolean("update_force", false) &&
                        securePrefs.getBoolean("update_available", false)
                    if (mandatory && !stillForced) {
                        applyForcedUpdate(resolved.fresh)
                    } else if (!mandatory && !stillForced) {
                        state = UpdateStage.IDLE
                        showUpdateReady()
                        setStatus(activity.getString(R.string.update_no_longer_available), isError = false)
                    } else {
                        showRetryError(activity.getString(R.string.update_error_temporarily_unavailable))
                    }
                    return@launch
                }
                is UpdateState.FreshState -> {
                    updateStore.saveUpdateInfo(resolved.info)
                    if (g != generation) return@launch
                    if (installer == null) {
                        val httpClient = OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .followRedirects(false)
                            .followSslRedirects(false)
                            .build()
                        Handler(Looper.getMainLooper())
                    }
                    val p = securePrefs
                    // All conditions must hold: an update is available, it is newer, it is
                    // compatible, and for mandatory helpers the force flag is still set. Otherwise
                    // a mandatory helper re-checks through applyForcedUpdate and an optional one
                    // dismisses.
                    val stillValid = p.getBoolean("update_available", false) &&
                        UpdateManager.isNewerVersion(resolved.info) &&
                        UpdateManager.isAndroidCompatible(resolved.info) &&
                        (!mandatory || p.getBoolean("update_force", false))
                    if (!stillValid) {
                        if (mandatory) applyForcedUpdate(resolved.info) else dismissOptional()
                        return@launch
                    }
                    resolved.info
                }
                // Refresh failed: continue with the cached info.
                is UpdateState.UnreachableState -> {
                    // A failed refresh still downloads, using the info passed into startDownload.
                    if (g != generation) return@launch
                    resolved.cached
                }
            }
            // Later Retry or applyForcedUpdate calls work from the info that was actually used for
            // this run.
            updateInfo = target
            val listener = object : UpdateManager.ProgressListener {
                // Records the global run id so cancelActiveRun can confirm that the active session
                // is this one.
                override fun onRunStarted(runId: Long) {
                    activeRunId = runId
                }

                override fun onStateChanged(event: UpdateManager.UpdateEvent) {
                    // Events from a superseded run, or events that arrive after dispatch, are
                    // dropped.
                    if (g != generation || dispatched) return
                    when (event) {
                        is UpdateManager.UpdateEvent.Downloading -> {
                            state = UpdateStage.DOWNLOADING
                            setProgress(event.progress)
                            val downloadedStr = ComparisonUtils.formatBytes(event.downloadedBytes)
                            // When the total is known, the line shows percent, downloaded size and
                            // total size. Otherwise it shows only the downloaded size.
                            progressText?.text = if (event.totalBytes > 0L) {
                                activity.getStringArgs(R.string.update_progress_with_sizes, event.progress, downloadedStr, ComparisonUtils.formatBytes(event.totalBytes))
                            } else {
                                activity.getString(R.string.update_status_downloading_unknown, downloadedStr)
                            }
                            // The button label is set only on the first Downloading event of a run
                            // rather than on every progress tick.
                            if (!downloadingStatusShown) {
                                downloadingStatusShown = true
                                actionButton?.text = activity.getString(R.string.update_status_downloading)
                            }
                        }
                        is UpdateManager.UpdateEvent.Verifying -> {
                            state = UpdateStage.VERIFYING
                            setProgress(event.progress)
                            progressText?.text = activity.getString(R.string.update_status_verifying_percent, "${event.progress}%")
                            actionButton?.text = activity.getString(R.string.update_status_verifying)
                        }
                        is UpdateManager.UpdateEvent.PreparingInstall -> {
                            state = UpdateStage.PREPARING_INSTALL
                            actionButton?.text = activity.getString(R.string.update_status_preparing_install)
                            // While copying, progress shows the copied and total sizes. When
                            // finalizing, the bar is set to 100 and a finalizing line is shown.
                            if (!event.finalizing) {
                                setProgress(event.progress)
                                progressText?.text = activity.getStringArgs(
                                    R.string.update_progress_with_sizes,
                                    event.progress,
                                    ComparisonUtils.formatBytes(event.copiedBytes),
                                    ComparisonUtils.formatBytes(event.totalBytes)
                                )
                            } else {
                                setProgress(100)
                                progressText?.text = activity.getString(R.string.update_status_finalizing)
                            }
                        }
                        is UpdateManager.UpdateEvent.InstallDispatched -> {
                            // From this point the installer owns the outcome, so downloadStarting
                            // is cleared and later events are ignored.
                            dispatched = true
                            val handle = event.handle
                            state = UpdateStage.INSTALL_DISPATCHED
                            installHandle = handle
                            downloadStarting = false
                            downloadingStatusShown = false
                            setProgress(100)
                            progressText?.text = activity.getString(R.string.update_status_handed_to_installer)
                            actionButton?.text = activity.getString(R.string.update_status_waiting_for_installer)
                            val hint = activity.getString(
                                if (handle == null) R.string.update_hint_installer_no_channel
                                else R.string.update_hint_installer_waiting
                            )
                            setStatus(hint, isError = false)

                            // Arm the install watchdog only after a real install dispatch.
                            awaitingInstall = true
                            // With no handle, the stored attempt cannot be matched by nonce, so
                            // the installer hint flag is raised.
                            showInstallerHint = handle == null
                            // The timeout is reset to 30 seconds before each arming, whatever
                            // value it held before.
                            watchdogTimeoutMs = 30000L
                            armInstallWatchdog()
                        }
                        is UpdateManager.UpdateEvent.Idle -> {
                            // An Idle event means the run was refused. The run is forgotten and
                            // the card returns to ready with a neutral message.
                            resetRun()
                            state = UpdateStage.IDLE
                            showUpdateReady()
                            setStatus(activity.getString(R.string.update_refused), false)
                            return
                        }
                        is UpdateManager.UpdateEvent.Failed -> {
                            // Fatal failures end in the error screen, the rest offer Retry.
                            if (event.fatal) {
                                // Fatal failures end the run. On a mandatory helper they offer
                                // Exit; on an optional one the action button is hidden.
                                showError(event.message, isRetryable = false, exitAppAfterAck = mandatory, isError = true)
                                return
                            }
                            showRetryError(event.message)
                            return
                        }
                    }
                    // Only the progress and dispatch branches reach this line. The Idle and Failed
                    // branches return early, because the helpers they call update the buttons
                    // themselves.
                    updateButtonVisibility()
                }
            }
            // The run executes inside the launched coroutine and reports back through the listener
            // above.
            manager.run(target, listener)
        }
    }

    // ===== Permission listener: startDownload on positive return =====

    fun onPermissionGranted() {
        // The dialog may have been dismissed while the user was in Settings.
        if (!dialogShown) {
            AppLogger.d("Update helper: permission granted but dialog was dismissed, ignoring")
            return
        }
        // A run already in flight means the flow was restarted some other way, so a second start
        // is skipped.
        if (state != UpdateStage.IDLE) {
            AppLogger.d("Update helper: permission granted but a run is already in flight, ignoring")
            return
        }
        // startDownload checks the permission again, so if it is still missing onSurfaceRefused
        // fires once more.
        startDownload()
    }

    /**
     * All dp sizes on the card go through ComparisonUtils.dp.
     */
    private fun dp(context: Context, dp: Int): Int =
        ComparisonUtils.dp(context, dp)

    /**
     * Sets the fill width to a share of the track width. For example, a 600 px track at 45% gives
     * 270 px. A value of 150 is clamped to 100 and gives 600 px, and -5 gives 0. A zero-width
     * track posts one retry; after that surfaceRetryPosted stays set, and later zero-width calls
     * return without posting.
     */
    fun setProgress(percent: Int) {
        val fill = progressFill ?: return
        val track = fill.parent as? ViewGroup ?: return
        if (track.width == 0) {
            // Not laid out yet: retry once after layout.
            if (surfaceRetryPosted) return
            surfaceRetryPosted = true
            fill.post(Runnable { setProgress(percent) })
            return
        }
        val clamped = percent.coerceIn(0, 100)
        val width = ((track.width * clamped) / 100).coerceAtLeast(0)
        val params = fill.layoutParams
        // The layout params are only replaced when the width changes, so repeated identical
        // percentages do not trigger new layout passes.
        if (params == null || params.width != width) {
            fill.layoutParams = FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * A static entry for callers outside the class. It resolves the given info, falls back to the
     * helper's shown updateInfo, and returns InitialState when both are null.
     */
    companion object {
        /** The resume entry of the refresh continuation: resolves [cached], or the shown info. */
        @JvmStatic
        suspend fun resolveDownloadInfo(helper: ForceUpdateHelper, cached: AppUpdateInfo?): UpdateState {
            val info = cached ?: helper.updateInfo ?: return UpdateState.InitialState.INSTANCE
            return helper.resolveDownloadInfo(info)
        }
    }
}

/*
 * Builds and shows a dialog for choosing the billing portal, checks each portal option for
 * reachability and saves the choice to secure preferences. Each FailedOption gets a card with a
 * radio circle and a status pill, and the Backup card also has a URL field. Text typed into that
 * field goes through validateUrl. After an 800 ms pause, a valid URL is probed with ServerProbe.
 * The preset options are probed together when the dialog opens and again on refresh. A failed
 * probe fills a failure block whose Try again and Save anyway actions lead back to
 * applyPortalSelection, which writes the URL, resets BillingApiClient, calls onSaved and dismisses
 * the dialog.
 */
package app.activation2

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.api.BillingApiClient
import app.api.ServerProbe
import app.api.ProbeResult
import app.session.ActivationPreferences
import logging.AppLogger
import com.elrenix.mobile.R
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds no instance state of its own. Everything that changes while a dialog is open lives in
 * local variables of show, and the listener classes reach them through getter and setter lambdas.
 */
object PortalSelectionDialog {

    /**
     * These prefixes are checked before the https/http test, so a URL such as "javascript:..."
     * gets the reason "scheme_blocked" rather than "scheme_missing". The user sees the same
     * message either way.
     */
    private val BLOCKED_SCHEMES = listOf(
        "javascript:", "file:", "ftp:", "data:", "ws:", "wss:",
        "about:", "blob:", "content:", "android-resource:",
        "intent:", "mailto:", "tel:", "vbscript:"
    )

    /**
     * Result of validating a URL string. `Ok` flows to [ServerProbe.probe]
     * (which tests reachability). `Error` shows the user an inline error and
     * never reaches probe.
     */
    internal sealed class UrlResult {
        // Carries the trimmed input with trailing slashes removed, not a normalised or lowercased
        // form.
        data class Ok(val url: String) : UrlResult()
        // message is the text shown to the user and reason is a short code. Several reasons share
        // one message, so only the reason tells the cases apart.
        data class Error(val message: String, val reason: String) : UrlResult()
    }

    internal fun validateUrl(input: String): UrlResult {
        val trimmed = input.trim()
        // Whitespace-only input counts as empty because the check runs on the trimmed string.
        if (trimmed.isBlank()) {
            return UrlResult.Error(
                "Please enter a URL or contact Streamline Support.", "empty",
            )
        }
        // The 2048-character limit is applied after trimming, so surrounding spaces do not count
        // toward it.
        if (trimmed.length > 2048) {
            return UrlResult.Error("URL is too long.", "too_long")
        }
        val lower = trimmed.lowercase()
        // forEach is inline, so the return inside it leaves validateUrl directly on the first
        // blocked prefix that matches.
        BLOCKED_SCHEMES.forEach { blocked ->
            if (lower.startsWith(blocked)) {
                return UrlResult.Error(
                    "URL must start with https:// or http://", "scheme_blocked",
                )
            }
        }
        if (!lower.startsWith("https://") && !lower.startsWith("http://")) {
            return UrlResult.Error(
                "URL must start with https:// or http://", "scheme_missing",
            )
        }
        // Parsing uses the trimmed, original-case string, so the host and port come from exactly
        // what the user typed.
        val uri = Uri.parse(trimmed)
        val host = uri.host
        if (host.isNullOrBlank()) {
            return UrlResult.Error("Invalid URL format", "host_empty")
        }
        if (!uri.userInfo.isNullOrBlank()) {
            return UrlResult.Error("URLs with credentials are not supported.", "userinfo")
        }
        // Uri.getPort returns -1 when the URL has no port. A port such as 70000 falls outside
        // 1..65535 and gives "port_invalid".
        val port = uri.port
        // -1 sentinel means no explicit port in the URI. Anything else must be in [1, 65535].
        if (port != -1 && (port < 1 || port > 65535)) {
            return UrlResult.Error("Invalid URL format", "port_invalid")
        }
        // Strip trailing slashes.
        return UrlResult.Ok(trimmed.trimEnd('/'))
    }

    fun portalModeTag(option: FailedOption, url: String): String = when (option) {
        FailedOption.BACKUP -> {
            val scheme = Uri.parse(url).scheme
            if (scheme != null && scheme.equals("http", ignoreCase = true)) "BACKUP_HTTP_IP" else "BACKUP_HTTPS"
        }
        else -> "NORMAL_HTTPS_DOMAIN"
    }

    /**
     * Commits a selection. It writes or clears the stored URL, records the Backup URL, resets the
     * API client, calls onSaved, logs, shows a toast and dismisses. The listeners call it after a
     * successful verify or after Save anyway.
     */
    @JvmStatic fun applyPortalSelection(
        context: Context,
        prefs: ActivationPreferences,
        option: FailedOption,
        selectedUrl: String,
        dialog: AlertDialog,
        onSaved: () -> Unit,
    ) {
        if (!selectedUrl.isNullOrBlank()) {
            prefs.securePrefs.edit()
                .putString("billing_server_url", selectedUrl.trimEnd('/'))
                .apply()
            AppLogger.instance.log("Billing server URL updated (encrypted)")
        } else {
            prefs.securePrefs.edit()
                .remove("billing_server_url")
                .apply()
            AppLogger.instance.log("Billing server URL reset to default")
        }
        // Persist the URL the user committed to "Backup".
        if (option == FailedOption.BACKUP) {
            // Passes selectedUrl as received, without the trailing-slash trim applied to
            // billing_server_url.
            prefs.saveLastBackupUrl(selectedUrl)
        }
        // Runs after the preference edit has been queued.
        BillingApiClient.instance.reset()
        // Runs before the toast and the dismiss, so the caller is told about the save while the
        // dialog is still showing.
        onSaved()
        // Logs the option and, for Backup, the host only; never the full URL.
        val modeTag = portalModeTag(option, selectedUrl)
        // The host comes from Uri.parse, and "<invalid>" is logged when the URL has no host that
        // can be parsed.
        val detail = if (option == FailedOption.BACKUP) {
            "host=${android.net.Uri.parse(selectedUrl).host ?: "<invalid>"}"
        } else {
            "option=${option.name}"
        }
        android.util.Log.w("StreamlineActivation", "portal_mode $modeTag $detail")
        Toast.makeText(context, "Portal updated", Toast.LENGTH_SHORT).show()
        // Dismissing fires the DialogDismissListener set up in show.
        dialog.dismiss()
    }

    /**
     * Shows the portal selection dialog: one card per [FailedOption] with a live
     * reachability pill, an editable Backup URL field and a failure block that
     * reports probe failures.
     */
    fun show(
        context: Context,
        prefs: ActivationPreferences,
        onSaved: () -> Unit,
        onDismissed: () -> Unit = {},
    ) {
        // This is the stored URL when show is called. It decides which card starts selected and
        // what the Backup field is pre-filled with.
        val currentUrl = prefs.billingServerUrl
        // Maps the stored URL to one of the options. Every later "is Backup current" check depends
        // on this result.
        val currentOption = FailedOption.fromUrl(currentUrl)

        // Backfill the last-backup slot from a saved custom Backup URL when the
        // slot is still empty.
        if (prefs.securePrefs.getString("last_backup_url", null) == null &&
            currentOption == FailedOption.BACKUP &&
            currentUrl.isNotBlank() &&
            currentUrl != "https://portal.streamline.example"
        ) {
            // Runs only when the slot is empty and the current option is Backup, and only when the
            // current URL is neither blank nor the fixed default portal address.
            prefs.saveLastBackupUrl(currentUrl)
        }

        // Last URL typed into the Backup field. Falls back to currentUrl when no
        // slot value exists yet and Backup is the current option.
        var lastBackupTyped: String? =
            prefs.securePrefs.getString("last_backup_url", null)
                ?: currentUrl.takeIf { currentOption == FailedOption.BACKUP }

        // Dialog-scoped CoroutineScope.
        val scopeJob = SupervisorJob()
        // Uses SupervisorJob so a failing child coroutine does not cancel its siblings.
        // Dispatchers.Main lets coroutines touch views directly, so pill painting needs no thread
        // switch.
        val dialogScope = CoroutineScope(scopeJob + Dispatchers.Main)
        // Probe coroutine for the typed Backup URL. Cancelled when the user types again.
        var probeJob: Job? = null
        // Bumped for every accepted URL so a stale probe never paints the pill.
        var typeTick = 0L
        // Live status pill per option.
        val statusPills = mutableMapOf<FailedOption, StatusPill>()
        // True while the failure block is shown; the dialog's POSITIVE button is
        // disabled meanwhile.
        var isFailureShown = false
        // Resolved once the dialog exists; shows or hides the failure block.
        var setFailureBlockVisible: (Boolean) -> Unit = {}
        // True while a preset sweep is in flight.
        var isSweepRunning = false

            // --- Helpers private to this dialog -------------------------------------------

            fun dp(value: Int): Int =
                (value * context.resources.displayMetrics.density).roundToInt()

            // The colours are read from resources once, and all views and drawables below reuse
            // them.
            val cBgCard = ContextCompat.getColor(context, R.color.settings_bg_card)
            val cBgCardSelected = ContextCompat.getColor(context, R.color.settings_bg_card_selected)
            val cAccent = ContextCompat.getColor(context, R.color.settings_accent_blue)
            val cTextPrimary = ContextCompat.getColor(context, R.color.text_primary)
            val cTextSecondary = ContextCompat.getColor(context, R.color.text_secondary)
            val cTextTertiary = ContextCompat.getColor(context, R.color.text_tertiary)
            val cError = ContextCompat.getColor(context, R.color.error)

            // Radio circle per option, keyed for the card click handler.
            val radioViews = mutableMapOf<FailedOption, View>()

            // Returns a new drawable on each call, so no two radio circles share a drawable whose
            // state one of them could change.
            fun backgroundFor(selected: Boolean) = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                if (selected) {
                    setColor(cAccent)
                    setStroke(dp(2), cAccent)
                } else {
                    setColor(android.graphics.Color.TRANSPARENT)
                    setStroke(dp(2), cTextTertiary)
                }
            }

            // Resets a pill to the neutral dash state.
            fun setStatusDash(pill: StatusPill) {
                // A probe can finish after the dialog is gone. The attachment check skips painting
                // views that are no longer in a window.
                if (!pill.dot.isAttachedToWindow) return
                (pill.dot.background as GradientDrawable).setColor(0xFF888888.toInt())
                pill.label.text = context.getString(R.string.portal_status_dash)
                pill.label.setTextColor(0xFF888888.toInt())
            }

            // Paints a pill for a probe result; `null` means the probe is still running.
            fun applyProbeStatus(pill: StatusPill, result: ProbeResult?) {
                // The same attachment guard applies here. A probe result that arrives late after
                // dismissal is dropped without painting anything.
                if (!pill.dot.isAttachedToWindow) return
                // Healthy and Slow show the elapsed time in milliseconds, converted to Int.
                // Unreachable, WrongServer and ServerError share one colour but each has its own
                // label.
                val (color, label) = when (result) {
                    null -> 0xFF888888.toInt() to
                        context.getString(R.string.portal_status_checking)
                    is ProbeResult.Healthy -> 0xFF4CAF50.toInt() to
                        context.getString(R.string.portal_status_ms_format, result.elapsedMs.toInt())
                    is ProbeResult.Slow -> 0xFFFFB300.toInt() to
                        context.getString(R.string.portal_status_ms_format, result.elapsedMs.toInt())
                    is ProbeResult.Unreachable -> 0xFFE53935.toInt() to
                        context.getString(R.string.portal_status_offline)
                    is ProbeResult.WrongServer -> 0xFFE53935.toInt() to
                        context.getString(R.string.portal_status_unreachable)
                    is ProbeResult.ServerError -> 0xFFE53935.toInt() to
                        context.getString(R.string.portal_status_down)
                }
                (pill.dot.background as GradientDrawable).setColor(color)
                // The label and the dot get the same colour, so the pill reads as a single status.
                pill.label.text = label
                pill.label.setTextColor(color)
            }

            // Active option, shared with the card and show listeners.
            var activeOption = currentOption

            // --- Layout ----------------------------------------------------------------------

            // Failure block, added below the option list. Stays `GONE` until a probe
            // failure is reported through `onFailure`.
            val headlineView = TextView(context).apply {
                // Concrete content (resource + format args) is set inside onFailure; what's
                // available here are stable style attributes only.
                textSize = 14f
                // The same colour value is used by the Save anyway button and, with a low alpha,
                // by the failure block background.
                setTextColor(0xFFE53935.toInt())
                typeface = Typeface.DEFAULT_BOLD
            }

            val bodyView = TextView(context).apply {
                textSize = 13f
                setTextColor(cTextPrimary)
                setPadding(0, dp(4), 0, dp(8))
            }

            // Both labels are read once, when the dialog is built, and stay fixed for its
            // lifetime.
            val tryAgainLabelMutable = context.getString(R.string.portal_failure_try_again)
            val saveAnywayLabelMutable = context.getString(R.string.portal_failure_save_anyway)

            val retryButton = TextView(context).apply {
                text = tryAgainLabelMutable
                textSize = 13f
                setTextColor(cAccent)
                typeface = Typeface.DEFAULT_BOLD
                setPadding(dp(12), dp(8), dp(12), dp(8))
                isClickable = true
                isFocusable = true
            }

            val saveAnywayButton = TextView(context).apply {
                text = saveAnywayLabelMutable
                textSize = 13f
                setTextColor(0xFFE53935.toInt()) // matching headline color
                typeface = Typeface.DEFAULT_BOLD
                setPadding(dp(12), dp(8), dp(12), dp(8))
                isClickable = true
                isFocusable = true
            }

            // END gravity right-aligns both actions, with Save anyway placed to the left of Try
            // again.
            val failureActions = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.END
                addView(saveAnywayButton)
                addView(retryButton)
            }

            // The full failure-block container. Visibility flips between GONE (default)
            // and VISIBLE via `setFailureBlockVisible`.
            val failureBlock = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                visibility = View.GONE
                setPadding(dp(16), dp(12), dp(16), dp(12))
                background = GradientDrawable().apply {
                    setColor(0x33E53935)
                    cornerRadius = dp(8).toFloat()
                }
                addView(headlineView)
                addView(bodyView)
                addView(failureActions)
            }

            // Lives inside cOption, so it is visible only while cOption is visible.
            val backupUrlField = EditText(context).apply {
                textSize = 15f
                setTextColor(cTextPrimary)
                setHintTextColor(cTextTertiary)
                hint = "https://..."
                background = GradientDrawable().apply {
                    setColor(cBgCardSelected)
                    cornerRadius = dp(8).toFloat()
                }
                setPadding(dp(16), dp(12), dp(16), dp(12))
                setSingleLine()
                inputType = InputType.TYPE_TEXT_VARIATION_URI
                // Ask the keyboard not to learn from typed URLs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // IME_FLAG_NO_PERSONALIZED_LEARNING exists only from API 26
                    // (Build.VERSION_CODES.O), which is why the version check is needed.
                    imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING
                }
                isFocusable = true
                isFocusableInTouchMode = true
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            }

            // Bring up the keyboard when the URL field takes focus.
            val showKeyboard = Runnable {
                // The InputMethodManager is looked up each time the runnable runs, not once when
                // it is created.
                val imm = backupUrlField.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(backupUrlField, InputMethodManager.SHOW_IMPLICIT)
            }
            // post defers the keyboard request until the current focus change has finished. Asking
            // for the soft input during the change itself can be ignored.
            backupUrlField.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) view.post(showKeyboard)
            }

            // Inline validation error under the Backup URL field.
            val errorView = TextView(context).apply {
                text = ""
                textSize = 13f
                setTextColor(cError)
                setPadding(0, dp(8), 0, 0)
                visibility = View.GONE
            }

            // Root column for the title row, the cards, the Backup URL container and the failure
            // block, added in that order.
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, dp(8), 0, 0)
            }

            // Shared through lambdas with the card click listener and the show and dismiss
            // listeners. Only those classes read or write it.
            var lastFocusedPresetView: View? = null

            // Single TextWatcher: records the typed URL, clears stale errors and the
            // failure block, and probes the typed URL 800ms after the last keystroke
            // to paint the Backup pill.
            backupUrlField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    lastBackupTyped = s?.toString()
                    // Clear any stale error the instant the user types more characters.
                    if (errorView.visibility == View.VISIBLE) {
                        errorView.visibility = View.GONE
                    }
                    // Editing the URL hides a shown failure block.
                    if (isFailureShown) {
                        setFailureBlockVisible(false)
                    }
                    // The map is filled during card creation, so this early return only matters
                    // for edits made before the Backup card exists.
                    val backupPill = statusPills[FailedOption.BACKUP] ?: return
                    // Any earlier debounced probe is cancelled before the new text is checked,
                    // including when the new text turns out to be blank or invalid.
                    probeJob?.cancel()
                    val typedInt = s?.toString() ?: ""
                    if (typedInt.isBlank()) {
                        setStatusDash(backupPill)
                        return
                    }
                    // Invalid text resets the pill to the dash and starts no probe. The inline
                    // errorView is not set here.
                    when (val r = validateUrl(typedInt)) {
                        is UrlResult.Error -> setStatusDash(backupPill)
                        is UrlResult.Ok -> {
                            // Stamp this debounce window; a newer keystroke bumps
                            // `typeTick` so this probe never paints a stale result.
                            val myTick = ++typeTick
                            probeJob = dialogScope.launch {
                                delay(800)
                                // Drops the job if newer valid input arrived during the delay.
                                if (myTick != typeTick) return@launch
                                // Shows the checking state only once the debounce has passed, so
                                // fast typing does not make the pill flicker.
                                applyProbeStatus(backupPill, null)
                                val result = ServerProbe.probe(r.url)
                                // The probe can take a long time, so the tick is checked again
                                // before painting. A result for older text is never shown over
                                // newer input.
                                if (myTick != typeTick) return@launch
                                applyProbeStatus(backupPill, result)
                            }
                        }
                    }
                }
            })

            // The 46 dp start padding is the card row's 24 dp padding plus the 22 dp radio circle,
            // which puts the field under the right edge of the radio.
            val cOption = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(46), dp(4), dp(24), dp(8))
                addView(backupUrlField)
                addView(errorView)
            }

            // Title row with inline refresh icon, which re-runs the preset sweep.
            val titleView = TextView(context).apply {
                text = "Portal Selection"
                textSize = 18f
                setTextColor(cTextPrimary)
                typeface = Typeface.DEFAULT_BOLD
                setPadding(dp(20), dp(16), 0, dp(4))
                // Zero width with weight 1 lets the title take the spare width and pushes the
                // refresh icon to the end of the row.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f,
                )
            }
            val refreshIconView = TextView(context).apply {
                text = "↻"
                textSize = 22f
                setTextColor(cAccent)
                isClickable = true
                isFocusable = true
                setPadding(dp(12), dp(12), dp(20), dp(12))
                contentDescription = context.getString(R.string.portal_refresh_content_description)
            }
            val titleRow = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                addView(titleView)
                addView(refreshIconView)
            }
            layout.addView(titleRow)

            // Resolve `?android:selectableItemBackground` once so every card gets
            // the platform's touch/focus ripple.
            val tappableCardBackground = android.content.res.TypedArray::class.java.let {
                // Reads the theme's selectableItemBackground as a resource id. The result is 0
                // when the attribute cannot be resolved.
                val typed = context.obtainStyledAttributes(
                    intArrayOf(android.R.attr.selectableItemBackground),
                )
                val res = typed.getResourceId(0, 0)
                // The TypedArray is recycled as soon as the id has been read, so it is not kept
                // past this block.
                typed.recycle()
                res
            }

            FailedOption.entries.forEach { option ->
                // Per-card radio circle: drawable set by `backgroundFor`.
                val cardRadio = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(22), dp(22)).apply {
                        gravity = android.view.Gravity.CENTER_VERTICAL
                        marginEnd = dp(16)
                    }
                    // Only the card matching the stored URL's option starts with the filled
                    // circle.
                    background = backgroundFor(selected = option == currentOption)
                }
                val title = TextView(context).apply {
                    text = option.displayName
                    textSize = 16f
                    setTextColor(cTextPrimary)
                    typeface = Typeface.DEFAULT_BOLD
                }
                val description = TextView(context).apply {
                    text = option.description
                    textSize = 13f
                    setTextColor(cTextSecondary)
                    setPadding(0, dp(2), 0, 0)
                }
                val textColumn = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f,
                    )
                    addView(title)
                    addView(description)
                }

                // Live status pill — small circle + label. Painted by the preset
                // sweep and, on the Backup card, by the typed-URL probe. Starts
                // as a dash.
                val statusDot = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(10), dp(10)).apply {
                        gravity = android.view.Gravity.CENTER_VERTICAL
                        marginEnd = dp(6)
                    }
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(0xFF888888.toInt())
                    }
                }
                val statusLabel = TextView(context).apply {
                    textSize = 12f
                    setTextColor(0xFF888888.toInt())
                    text = context.getString(R.string.portal_status_dash)
                    gravity = android.view.Gravity.CENTER_VERTICAL
                }
                val statusRow = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        marginStart = dp(8)
                    }
                    addView(statusDot)
                    addView(statusLabel)
                }
                // The watcher and the preset sweep find pills through this map by option.
                statusPills[option] = StatusPill(statusRow, statusDot, statusLabel)

                val row = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    setPadding(dp(24), dp(12), dp(24), dp(12))
                    isClickable = true
                    isFocusable = true
                    // Skips the ripple when the theme lookup returned 0, which leaves the row
                    // without a background.
                    if (tappableCardBackground != 0) {
                        setBackgroundResource(tappableCardBackground)
                    }
                    addView(cardRadio)
                    addView(textColumn)
                    addView(statusRow)
                }
                // The listener is built before radioViews holds every entry. It gets the map
                // itself and lambdas over show's local variables, so it reads the state as it is
                // at click time, not at construction.
                row.setOnClickListener(
                    SelectionOptionClickListener(
                        accentColor = cAccent,
                        tertiaryColor = cTextTertiary,
                        context = context,
                        backupUrlField = backupUrlField,
                        backupUrlContainer = cOption,
                        errorView = errorView,
                        tapOption = option,
                        radioViews = radioViews,
                        isFailureShownRef = { isFailureShown },
                        getActiveOption = { activeOption },
                        setActiveOption = { activeOption = it },
                        getLastBackupTyped = { lastBackupTyped },
                        setFailureBlockVisible = { setFailureBlockVisible(it) },
                        getLastFocusedPresetViewRef = { lastFocusedPresetView },
                        setLastFocusedPresetView = { lastFocusedPresetView = it },
                    )
                )
                // Registered after the listener is attached, which works because the map is only
                // read when a card is tapped.
                radioViews[option] = cardRadio
                layout.addView(row)
                // This is the only place cOption joins the layout, so it is added exactly once.
                if (option == FailedOption.BACKUP) layout.addView(cOption)
            }

            // Editable URL field is only shown while Backup is selected.
            cOption.visibility = if (currentOption == FailedOption.BACKUP) View.VISIBLE else View.GONE
            // Pre-fill with the current backup URL.
            if (currentOption == FailedOption.BACKUP) {
                // setText fires the TextWatcher. The pills already exist at this point, so a valid
                // stored Backup URL starts a debounced probe and gets a live status without any
                // typing.
                backupUrlField.setText(currentUrl)
                // Puts the cursor after the last character so further typing appends to the URL.
                backupUrlField.setSelection(backupUrlField.text?.length ?: 0)
            }

            // Added after the loop, so the failure block sits below every card.
            layout.addView(failureBlock)

            // NestedScrollView wrapper so the content scrolls on small screens.
            val scrollView = NestedScrollView(context).apply {
                // With fillViewport off the content keeps its natural height, and the scroll view
                // only scrolls when the content is taller than the space available.
                isFillViewport = false
                overScrollMode = android.view.View.OVER_SCROLL_NEVER
                addView(layout, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ))
            }

            // --- Build + show dialog -------------------------------------------------------

            val dialog = AlertDialog.Builder(context, R.style.Theme_ShowBox_Dialog)
                .setView(scrollView)
                .setPositiveButton("Save") { _, _ -> }
                .setNegativeButton("Cancel", null)
                .create()

            // Shows or hides the failure block and disables Save while it is shown.
            // The dialog must already exist for `getButton`.
            setFailureBlockVisible = { visible ->
                isFailureShown = visible
                failureBlock.visibility = if (visible) View.VISIBLE else View.GONE
                dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.isEnabled = !visible
            }

            // Replaces the window background with a rounded card-coloured shape, which gives the
            // dialog its rounded corners.
            dialog.window?.setBackgroundDrawable(
                GradientDrawable().apply {
                    setColor(cBgCard)
                    cornerRadius = dp(16).toFloat()
                },
            )
            // Resize the window for the soft keyboard instead of panning it.
            dialog.window?.setSoftInputMode(
                android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
            )

            // The dismiss listener gets the probe job through a lambda, so it sees whichever job
            // is current at dismissal and not the one that existed when the listener was created.
            dialog.setOnDismissListener(
                DialogDismissListener(
                    getProbeJob = { probeJob },
                    dialogScope = dialogScope,
                    getLastBackupTyped = { lastBackupTyped },
                    backupUrlField = backupUrlField,
                    dialog = dialog,
                    context = context,
                    getLastFocusedPresetViewRef = { lastFocusedPresetView },
                    onDismissed = onDismissed,
                ),
            )

            // The positive button only exists once the dialog is shown, so resolve it lazily.
            val positiveButton = lazy { dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE) }
            // Both labels are passed to the show listener and to the retry listener, so the Save
            // button switches between the idle and verifying text.
            val saveDefaultLabel = context.getString(R.string.portal_save_idle)
            val saveVerifyingLabel = context.getString(R.string.portal_save_verifying)

            // Failure-block dispatcher: fills in the headline and body for a failed
            // probe, shows the block and wires Try again / Save anyway for that URL.
            lateinit var onFailure: (String, FailedOption, ProbeResult) -> Unit
            // Maps a probe failure to a headline and body, shows the block, which also disables
            // Save, and re-binds both actions to this URL and option. The retry listener receives
            // onFailure itself, so a retry that fails again refills the block. That self-reference
            // is why onFailure is declared lateinit.
            onFailure = { failedUrl: String, failedOption: FailedOption, result: ProbeResult ->
                val (headline, body) = when (result) {
                    is ProbeResult.Unreachable -> {
                        // Unreachable reasons other than "rate_limited" and "censored" fall
                        // through to the generic unreachable text.
                        when (result.reason) {
                            "rate_limited" -> context.getString(R.string.portal_fail_rate_limited_headline) to
                                context.getString(R.string.portal_fail_rate_limited_body, failedOption.displayName)
                            "censored" -> context.getString(R.string.portal_fail_censored_headline) to
                                context.getString(R.string.portal_fail_censored_body, failedOption.displayName)
                            else -> context.getString(R.string.portal_fail_unreachable_headline) to
                                context.getString(R.string.portal_fail_unreachable_body, failedOption.displayName)
                        }
                    }
                    is ProbeResult.WrongServer -> {
                        // Only Backup gets the wrong-server text. For a preset, WrongServer is
                        // reported as plain unreachable.
                        when (failedOption) {
                            FailedOption.BACKUP -> context.getString(R.string.portal_fail_wrong_server_headline) to
                                context.getString(R.string.portal_fail_wrong_server_body)
                            else -> context.getString(R.string.portal_fail_unreachable_headline) to
                                context.getString(R.string.portal_fail_unreachable_body, failedOption.displayName)
                        }
                    }
                    is ProbeResult.ServerError -> {
                        // HTTP codes 520–525 → separate "offline" banner
                        if (result.httpCode in 520..525) {
                            // For example, a ServerError with httpCode 522 gets the offline texts,
                            // while 500 or 526 gets the server-error texts.
                            context.getString(R.string.portal_fail_offline_headline) to
                                context.getString(R.string.portal_fail_offline_body, failedOption.displayName)
                        } else {
                            context.getString(R.string.portal_fail_server_error_headline) to
                                context.getString(R.string.portal_fail_server_error_body, failedOption.displayName)
                        }
                    }
                    else -> context.getString(R.string.portal_fail_unknown_headline) to
                        context.getString(R.string.portal_fail_unknown_body)
                }
                headlineView.text = headline
                bodyView.text = body
                setFailureBlockVisible(true)

                retryButton.setOnClickListener(
                    VerifySaveClickListener(
                        setFailureBlockVisible,
                        dialogScope,
                        saveVerifyingLabel,
                        positiveButton,
                        failedUrl,
                        context,
                        prefs,
                        failedOption,
                        dialog,
                        onSaved,
                        onFailure,
                        saveDefaultLabel,
                    )
                )

                saveAnywayButton.setOnClickListener(
                    ProbeOverrideClickListener(
                        result,
                        failedOption,
                        setFailureBlockVisible,
                        context,
                        prefs,
                        failedUrl,
                        dialog,
                        onSaved,
                    )
                )
            }

            // The show listener gets the same verify inputs as the retry action, including
            // onFailure, so the first Save attempt and later retries report failures through the
            // same block.
            dialog.setOnShowListener(
                DialogShowListener(
                    dialog = dialog,
                    accentColor = cAccent,
                    getActiveOption = { activeOption },
                    backupUrlField = backupUrlField,
                    errorView = errorView,
                    context = context,
                    prefs = prefs,
                    onSaved = onSaved,
                    dialogScope = dialogScope,
                    saveVerifyingLabel = saveVerifyingLabel,
                    positiveButton = positiveButton,
                    onFailure = onFailure,
                    posBtnDefaultLabel = saveDefaultLabel,
                    textSecondary = cTextSecondary,
                    getLastFocusedPresetViewRef = { lastFocusedPresetView },
                    setLastFocusedPresetView = { lastFocusedPresetView = it },
                ),
            )
            // Called before the first sweep is scheduled. After show, getButton returns the real
            // buttons for the lazy positiveButton and for setFailureBlockVisible.
            dialog.show()

            // Preset status sweep. Probes every preset except Backup in parallel and
            // paints each pill with its result. While it runs, the refresh icon is
            // disabled so a second sweep cannot start on top of it.
            val launchPresetSweep: () -> Unit = {
                if (isSweepRunning) Unit
                else {
                    // The flag is set before launching, so a refresh tap that arrives while this
                    // sweep runs is ignored.
                    isSweepRunning = true
                    // The icon is disabled and faded to match isSweepRunning, so a sweep in
                    // progress is visible to the user.
                    refreshIconView.isEnabled = false
                    refreshIconView.alpha = 0.5f
                    // The coroutine runs on Main, so pill painting needs no thread switch, while
                    // each probe runs on IO through async.
                    dialogScope.launch {
                        try {
                            val sweepStart = System.currentTimeMillis()
                            // Backup is excluded because its pill is painted only by the typed-URL
                            // probe. The !! means every other option must have a preset URL.
                            val sweepJobs = FailedOption.entries
                                .filter { it != FailedOption.BACKUP }
                                .map { option ->
                                    statusPills[option]?.let { applyProbeStatus(it, null) }
                                    async(Dispatchers.IO) {
                                        option to ServerProbe.probe(option.presetUrl!!)
                                    }
                                }
                            // Waits for every probe to finish, then paints all pills in one pass
                            // instead of as each result arrives.
                            val results = sweepJobs.awaitAll()
                            results.forEach { (option, result) ->
                                statusPills[option]?.let { applyProbeStatus(it, result) }
                            }
                            // Each entry has the form name:elapsedMs plus h, s or u. For example,
                            // an option named X that answered healthy in 120 ms logs "x:120h", and
                            // any non-Healthy, non-Slow result logs "u".
                            android.util.Log.w(
                                "StreamlineActivation",
                                "portal_probe_sweep elapsed_ms=${System.currentTimeMillis() - sweepStart} " +
                                    results.joinToString(" ") { (o, r) ->
                                        "${o.name.lowercase()}:${r.elapsedMs}${
                                            when (r) {
                                                is ProbeResult.Healthy -> "h"
                                                is ProbeResult.Slow -> "s"
                                                else -> "u"
                                            }
                                        }"
                                    },
                            )
                        } finally {
                            // In finally, so the flag and the icon are restored even when the
                            // coroutine is cancelled or a probe throws.
                            isSweepRunning = false
                            refreshIconView.isEnabled = true
                            refreshIconView.alpha = 1.0f
                        }
                    }
                }
            }

            // Refresh icon re-runs the same sweep on demand.
            refreshIconView.setOnClickListener {
                // Goes through the same function, so the isSweepRunning guard applies to manual
                // refreshes as well.
                launchPresetSweep()
            }

            // Defer the first sweep until the dialog is rendered.
            refreshIconView.post {
                // post queues the first sweep behind the work already waiting on the main thread,
                // so it starts once the shown dialog has had its layout pass.
                launchPresetSweep()
            }
        }

}

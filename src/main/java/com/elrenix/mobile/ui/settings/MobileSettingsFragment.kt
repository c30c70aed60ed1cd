/*
 * Shows the app's settings as one scrolling list and writes each choice straight back to
 * preferences. The fragment reads SettingsPreferences, SessionManager and ActivationPreferences
 * and turns their current values into a flat list of SettingItem rows in refreshSettings. It hands
 * that list to SettingsAdapter, which only draws rows and reports toggles and taps through two
 * callbacks. The fragment decides what each row id means, usually by opening a picker dialog whose
 * choice is saved and then followed by another refreshSettings. The list is rebuilt in full on
 * view creation, on resume, after picker saves, on each update-available change and whenever the
 * update status text changes.
 */
package com.elrenix.mobile.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.ui.main.MobileMainActivity
import kotlinx.coroutines.launch
import logging.AppLogger
import app.activation2.FailedOption
import app.activation2.PortalSelectionDialog
import app.session.ActivationPreferences
import app.session.UpdateRunState
import app.session.SessionManager
import app.session.SettingsPreferences
import app.ui.settings.UpdateCheckCoroutine
import app.ui.settings.ApplyPreferenceAction
import app.ui.settings.RefreshSettingsAction
import app.ui.settings.UpdatePreferenceAction

/**
 * Settings values live in the preference objects. The only in-memory state is the update-check
 * gate and status text below, and they survive list rebuilds because refreshSettings reads them
 * each time.
 */
class MobileSettingsFragment : Fragment() {

    /**
     * Assigned in onViewCreated. refreshSettings and every dialog callback read it, so calling
     * them before the view is created throws for an uninitialized lateinit.
     */
    lateinit var settingsPreferences: SettingsPreferences
    lateinit var sessionManager: SessionManager
    lateinit var activationPreferences: ActivationPreferences
    private lateinit var settingsList: RecyclerView
    /**
     * Created once per view in onViewCreated. refreshSettings assigns its items, so the adapter
     * must exist before the first refresh.
     */
    private lateinit var adapter: SettingsAdapter

    /**
     * Set when a check is launched from the Software Update row. While it is true, further taps
     * only show the checking status instead of starting another check.
     */
    var updateInProgress = false
    /**
     * Epoch milliseconds compared against the current time in the software_update branch. It
     * starts at 0, so on a first tap now minus 0 is far above 10 000 and the interval test passes.
     */
    var lastUpdateCheck = 0L
    /**
     * Text used as the Software Update row value. When it is null, refreshSettings falls back to
     * the default check-for-updates string. Change it through setUpdateStatus so the row is
     * redrawn.
     */
    private var updateStatus: String? = null

    companion object {
        /**
         * Ten seconds, compared with now minus lastUpdateCheck before a new update check may
         * start.
         */
        private const val MIN_CHECK_INTERVAL_MS = 10_000L
        const val ZERO = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This method only inflates. View lookup and wiring happen in onViewCreated, which
        // receives this view.
        return inflater.inflate(R.layout.fragment_settings_mobile, container, false)
    }

    /**
     * onResume runs after onViewCreated, so the adapter and preference objects already exist when
     * the refresh below reads them. The refresh also picks up values that were changed while the
     * fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        // Refresh settings every time the fragment is resumed
        refreshSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All three must be assigned before the refreshSettings call at the end of this method,
        // which reads each of them. The session and activation objects are taken from the
        // application instance, not created here, so they are the same objects other code gets
        // from it.
        settingsPreferences = SettingsPreferences(requireContext())
        sessionManager = (requireActivity().application as ShowBoxApplication).sessionManager
        activationPreferences = (requireActivity().application as ShowBoxApplication).activationPreferences

        settingsList = view.findViewById(R.id.settings_list)
        settingsList.layoutManager = LinearLayoutManager(context)

        // Known toggle ids are written to preferences at once, and any other id is only logged. No
        // refresh follows, because the switch already shows its new state.
        adapter = SettingsAdapter(
            onToggle = { item, checked ->
                when (item.id) {
                    "resume_playback" -> settingsPreferences.setResumePlayback(checked)
                    "auto_play_next" -> settingsPreferences.setAutoPlayNext(checked)
                    "weather_enabled" -> {
                        // Toggle weather in preferences
                        settingsPreferences.prefs.edit().putBoolean("weather_enabled", checked).apply()
                        AppLogger.i("SettingsPreferences: Weather widget set to $checked")
                    }
                }
                AppLogger.i("MobileSettingsFragment: Toggle ${item.id} -> $checked")
            },
            onTap = { item ->
                when (item.id) {
                    "audio_language" -> {
                        // Every picker below passes parallel label and key lists. The label is
                        // shown and the key at the same index is stored, so both lists must keep
                        // the same order and length.
                        val labels = listOf("Device Default", "English", "Persian")
                        val keys = listOf("default", "en", "fa")
                        // If the stored key is not among the keys, showOptionDialog highlights the
                        // first option.
                        val currentKey = settingsPreferences.defaultAudioLanguage
                        showOptionDialog("Audio Language", labels, keys, currentKey) { selected ->
                            settingsPreferences.defaultAudioLanguage = selected
                            AppLogger.i("MobileSettingsFragment: Audio language set to $selected")
                        }
                    }
                    "subtitle_language" -> {
                        val labels = listOf("Off", "English", "Persian")
                        val keys = listOf("off", "en", "fa")
                        val currentKey = settingsPreferences.defaultSubtitleLanguage
                        showOptionDialog("Subtitle Language", labels, keys, currentKey) { selected ->
                            settingsPreferences.defaultSubtitleLanguage = selected
                            AppLogger.i("MobileSettingsFragment: Subtitle language set to $selected")
                        }
                    }
                    "subtitle_size" -> {
                        val labels = listOf("Small", "Small-Medium", "Medium", "Medium-Large", "Large", "Extra Large")
                        val keys = listOf("75", "85", "100", "115", "125", "150")
                        // Size is stored as an Int percentage, but the picker compares strings. It
                        // is turned into text here and parsed back on save.
                        val currentKey = settingsPreferences.subtitleSize.toString()
                        showOptionDialog("Subtitle Size", labels, keys, currentKey) { selected ->
                            settingsPreferences.subtitleSize = selected.toInt()
                            AppLogger.i("MobileSettingsFragment: Subtitle size set to $selected%")
                        }
                    }
                    "subtitle_color" -> {
                        val labels = listOf("White", "Yellow", "Green", "Cyan")
                        val keys = listOf("white", "yellow", "green", "cyan")
                        // The elvis keeps currentKey non-null for showOptionDialog. "yellow" is
                        // also the default refreshSettings uses, so the highlighted option and the
                        // row value agree.
                        val currentKey = settingsPreferences.prefs.getString("subtitle_color", "yellow") ?: "yellow"
                        showOptionDialog("Subtitle Color", labels, keys, currentKey) { selected ->
                            ApplyPreferenceAction(this).invoke(selected)
                            AppLogger.i("MobileSettingsFragment: Subtitle color set to $selected")
                        }
                    }
                    "subtitle_background" -> {
                        val labels = listOf("None", "Semi-transparent", "Opaque")
                        val keys = listOf("none", "semi_transparent", "opaque")
                        val currentKey = settingsPreferences.subtitleBackground
                        showOptionDialog("Subtitle Background", labels, keys, currentKey) { selected ->
                            settingsPreferences.subtitleBackground = selected
                            AppLogger.i("MobileSettingsFragment: Subtitle background set to $selected")
                        }
                    }
                    "subtitle_bg_color" -> {
                        val labels = listOf("Black", "Gray", "Dark Blue")
                        val keys = listOf("black", "gray", "dark_blue")
                        // Reads the same prefs key and default that refreshSettings uses for this
                        // row, so the picker highlight matches the shown value.
                        val currentKey = settingsPreferences.prefs.getString("subtitle_background_color", "black") ?: "black"
                        showOptionDialog("Background Color", labels, keys, currentKey) { selected ->
                            UpdatePreferenceAction(this).invoke(selected)
                            AppLogger.i("MobileSettingsFragment: Subtitle background color set to $selected")
                        }
                    }
                    "player_engine" -> {
                        val labels = listOf("ExoPlayer (Default)", "VLC")
                        val keys = listOf("exoplayer", "vlc")
                        // The "playback_engine" key is read and written directly here and in
                        // refreshSettings, with "exoplayer" as the default in both places.
                        val currentKey = settingsPreferences.prefs.getString("playback_engine", "exoplayer") ?: "exoplayer"
                        showOptionDialog("Player Engine", labels, keys, currentKey) { selected ->
                            settingsPreferences.prefs.edit().putString("playback_engine", selected).apply()
                            AppLogger.i("MobileSettingsFragment: Player engine set to $selected")
                        }
                    }
                    "video_decoder" -> {
                        val labels = listOf("Auto", "Hardware", "Software")
                        val keys = listOf("auto", "hardware", "software")
                        val currentKey = settingsPreferences.videoDecoder
                        showOptionDialog("Video Decoder", labels, keys, currentKey) { selected ->
                            settingsPreferences.videoDecoder = selected
                            AppLogger.i("MobileSettingsFragment: Video decoder set to $selected")
                        }
                    }
                    "temp_unit" -> {
                        val labels = listOf("Celsius", "Fahrenheit")
                        val keys = listOf("celsius", "fahrenheit")
                        val currentKey = settingsPreferences.prefs.getString("temp_unit", "celsius") ?: "celsius"
                        showOptionDialog("Temperature Unit", labels, keys, currentKey) { selected ->
                            settingsPreferences.prefs.edit().putString("temp_unit", selected).apply()
                            AppLogger.i("MobileSettingsFragment: Temp unit set to $selected")
                        }
                    }
                    "weather_location" -> {
                        val labels = listOf("Auto-detect", "Manual")
                        val keys = listOf("auto", "manual")
                        val currentKey = settingsPreferences.weatherLocationMode
                        showOptionDialog("Location Mode", labels, keys, currentKey) { selected ->
                            settingsPreferences.weatherLocationMode = selected
                            AppLogger.i("MobileSettingsFragment: Weather location mode set to $selected")
                        }
                    }
                    "weather_city" -> {
                        // Free text does not fit showOptionDialog, so this branch builds its own
                        // dialog with matching styling. It must call refreshSettings itself on
                        // save.
                        val ctx = requireContext()
                        val container = LinearLayout(ctx).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(dpToPxInt(24), dpToPxInt(24), dpToPxInt(24), dpToPxInt(16))
                        }
                        val title = TextView(ctx).apply {
                            text = "Enter City Name"
                            setTextColor(Color.WHITE)
                            textSize = 18f
                            typeface = Typeface.DEFAULT_BOLD
                            setPadding(0, 0, 0, dpToPxInt(16))
                        }
                        container.addView(title)
                        val editText = EditText(ctx).apply {
                            // Prefilled with the saved city, so pressing Save without editing
                            // keeps the same value.
                            setText(settingsPreferences.weatherManualCity)
                            setTextColor(Color.WHITE)
                            setHintTextColor(ctx.getColor(R.color.text_hint))
                            hint = "e.g. London, Tokyo, New York"
                            textSize = 16f
                            setSingleLine()
                            val et_bg = GradientDrawable().apply { setColor(ctx.getColor(R.color.panel_background)); cornerRadius = dpToPx(8f).toFloat(); setStroke(dpToPxInt(1), ctx.getColor(R.color.divider_color)) }
                            background = et_bg
                            setPadding(dpToPxInt(12), dpToPxInt(12), dpToPxInt(12), dpToPxInt(12))
                        }
                        container.addView(editText)
                        val dialog = AlertDialog.Builder(ctx, R.style.Theme_ShowBox_Dialog)
                            .setView(container)
                            .setPositiveButton("Save") { _, _ ->
                                val city = editText.text.toString().trim()
                                // Input is trimmed before saving, and an empty result is still
                                // saved. A blank city shows as "Not set" in the Manual City row
                                // and as "Manual" in the mode row, because both use isBlank.
                                settingsPreferences.weatherManualCity = city
                                refreshSettings()
                                AppLogger.i("MobileSettingsFragment: Weather city set to $city")
                            }
                            .setNegativeButton("Cancel", null)
                            .create()
                        // Replaces the window background with a rounded card-coloured drawable.
                        // The ?. skips this if the dialog has no window.
                        dialog.window?.setBackgroundDrawable(GradientDrawable().apply { setColor(ctx.getColor(R.color.card_background)); cornerRadius = dpToPx(16f).toFloat() })
                        dialog.show()
                        // The buttons are looked up after show(), once the dialog has built them.
                        // The ?. skips a button that does not exist.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ctx.getColor(R.color.showbox_light_blue))
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(ctx.getColor(R.color.text_secondary))
                    }
                    "portal_selection" -> {
                        // The dialog receives the activation preferences, a lambda that rebuilds
                        // this list, and RefreshSettingsAction bound to this fragment as a second
                        // callback. Which callback runs, and when, is decided inside
                        // PortalSelectionDialog.
                        PortalSelectionDialog.show(
                            requireContext(),
                            activationPreferences,
                            { refreshSettings() }
                            , RefreshSettingsAction(this)::invoke
                        )
                    }
                    "support_whatsapp" -> {
                        // startActivity throws when no installed app can handle the link. The
                        // catch turns that into a short toast instead of a crash.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000"))
                            startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(requireContext(), "Could not open WhatsApp", Toast.LENGTH_SHORT).show()
                        }
                    }
                    "logout" -> {
                        // This dialog only asks for confirmation. The logout itself is left to
                        // MobileMainActivity.showLogoutConfirm, and confirming does nothing if the
                        // host activity is another type.
                        val ctx = requireContext()
                        val container = LinearLayout(ctx).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(dpToPxInt(24), dpToPxInt(24), dpToPxInt(24), dpToPxInt(8))
                        }
                        val title = TextView(ctx).apply {
                            text = "Logout"
                            setTextColor(Color.WHITE)
                            textSize = 18f
                            typeface = Typeface.DEFAULT_BOLD
                            setPadding(0, 0, 0, dpToPxInt(12))
                        }
                        container.addView(title)
                        val message = TextView(ctx).apply {
                            text = "Are you sure you want to logout? This will clear your session and return to the activation screen."
                            setTextColor(ctx.getColor(R.color.text_secondary))
                            textSize = 14f
                            setPadding(0, 0, 0, dpToPxInt(16))
                        }
                        container.addView(message)
                        val logoutDialog = AlertDialog.Builder(ctx, R.style.Theme_ShowBox_Dialog)
                            .setView(container)
                            .setPositiveButton("Logout") { _, _ -> (requireActivity() as? MobileMainActivity)?.showLogoutConfirm() }
                            .setNegativeButton("Cancel", null)
                            .create()
                        logoutDialog.window?.setBackgroundDrawable(GradientDrawable().apply { setColor(ctx.getColor(R.color.card_background)); cornerRadius = dpToPx(16f).toFloat() })
                        logoutDialog.show()
                        // The confirm button uses the same red the adapter gives the Logout row.
                        logoutDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ctx.getColor(R.color.settings_logout_red))
                        logoutDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(ctx.getColor(R.color.text_secondary))
                    }
                    "software_update" -> {
                        // Three gates are checked in order. First, a check started here that is
                        // still flagged, or one less than MIN_CHECK_INTERVAL_MS old, only reshows
                        // the checking status. Second, if UpdateRunState.logger reports an update
                        // in progress, the in-progress status is shown. Otherwise a new check
                        // starts. For example, with lastUpdateCheck 4 000 ms in the past, 4 000 <
                        // 10 000, so no check is launched.
                        val now = System.currentTimeMillis()
                        if (updateInProgress || now - lastUpdateCheck < MIN_CHECK_INTERVAL_MS) {
                            setUpdateStatus(getString(R.string.update_checking))
                        } else {
                            val gate = UpdateRunState.logger
                            if (gate.isUpdateInProgress()) {
                                setUpdateStatus(getString(R.string.update_row_value_in_progress))
                            } else {
                                // The flag is set before launching, so a second tap during the
                                // check stops at the first gate.
                                updateInProgress = true
                                setUpdateStatus(getString(R.string.update_checking))
                                // The check runs in the view lifecycle scope, so it is cancelled
                                // when the view is destroyed. UpdateCheckCoroutine receives this
                                // fragment, through which it can reach setUpdateStatus and the
                                // public gate fields.
                                viewLifecycleOwner.lifecycleScope.launch(block = UpdateCheckCoroutine(this))
                            }
                        }
                    }
                }
            }
        )

        settingsList.adapter = adapter
        // Each vertical scroll delta is passed to the host activity when it is a
        // MobileMainActivity. Other hosts receive nothing.
        settingsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (activity as? MobileMainActivity)?.onContentScrolled(dy)
            }
        })
        // First fill of the list, now that the adapter and all three preference objects are set.
        refreshSettings()

        // Rebuild the list whenever the update-available state changes (Software Update badge)
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle collects only while the view is at least STARTED and cancels
            // collection when it stops. Each emission rebuilds the whole list, so the Software
            // Update badge follows the flag.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                activationPreferences.updateState.updateAvailableFlow.collect { refreshSettings() }
            }
        }

        AppLogger.i("MobileSettingsFragment: Displayed settings")
    }

    /**
     * Converts dp to pixels by multiplying by screen density and truncating. For example, 16 dp at
     * density 2.75 gives 44.0, which becomes 44. Without a context, density 1 is used and the dp
     * value passes through unchanged.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * (context?.resources?.displayMetrics?.density ?: 1f)).toInt()
    }

    /**
     * Same conversion for Int input. For example, 24 dp at density 2.75 gives 66, and 1 dp at
     * density 1.5 truncates 1.5 to 1.
     */
    private fun dpToPxInt(dp: Int): Int {
        return (dp.toFloat() * (context?.resources?.displayMetrics?.density ?: 1f)).toInt()
    }

    /**
     * Rebuilds the entire list from current preference values instead of patching single rows, so
     * a caller can change any value and then call this. Row order follows the add calls below.
     * Several rows exist only under conditions, so positions are not fixed and code identifies
     * rows by id, not index. It needs the adapter, so it must not run before onViewCreated.
     */
    fun refreshSettings() {
        val items = mutableListOf<SettingItem>()

        // Subtitles section
        items.add(SettingItem.Section("Subtitles"))
        // Maps each stored percentage to the label the picker shows for it. Any other number, such
        // as 90, is displayed as "Medium".
        val sizeDisplay = when (settingsPreferences.subtitleSize) {
            75 -> "Small"
            85 -> "Small-Medium"
            100 -> "Medium"
            115 -> "Medium-Large"
            125 -> "Large"
            150 -> "Extra Large"
            else -> "Medium"
        }
        items.add(SettingItem.Tap("subtitle_size", "Subtitle Size", value = sizeDisplay))

        val colorKey = settingsPreferences.prefs.getString("subtitle_color", "yellow") ?: "yellow"
        val colorDisplay = when (colorKey) {
            "yellow" -> "Yellow"
            "white" -> "White"
            "green" -> "Green"
            "cyan" -> "Cyan"
            else -> "Yellow"
        }
        items.add(SettingItem.Tap("subtitle_color", "Subtitle Color", value = colorDisplay))

        val bgKey = settingsPreferences.subtitleBackground
        val bgDisplay = when (bgKey) {
            "none" -> "None"
            "semi_transparent" -> "Semi-transparent"
            "opaque" -> "Opaque"
            else -> "Semi-transparent"
        }
        items.add(SettingItem.Tap("subtitle_background", "Subtitle Background", value = bgDisplay))

        // The background colour row is offered only while a background is drawn. Choosing "None"
        // in the picker removes the row on the refresh that follows.
        if (settingsPreferences.subtitleBackground != "none") {
            val bgColorKey = settingsPreferences.prefs.getString("subtitle_background_color", "black") ?: "black"
            val bgColorDisplay = when (bgColorKey) {
                "black" -> "Black"
                "gray" -> "Gray"
                "dark_blue" -> "Dark Blue"
                else -> "Black"
            }
            items.add(SettingItem.Tap("subtitle_bg_color", "Subtitle Background Color", value = bgColorDisplay))
        }

        // Playback section
        items.add(SettingItem.Section("Playback"))
        val audioLangKey = settingsPreferences.defaultAudioLanguage
        val audioDisplay = when (audioLangKey) {
            "default" -> "Device Default"
            "en" -> "English"
            "fa" -> "Persian"
            else -> "Device Default"
        }
        // The picker label is shown with a suffix noting that the setting covers both players. The
        // stored key is unaffected.
        items.add(SettingItem.Tap("audio_language", "Audio Language", value = "$audioDisplay · Both players"))

        val subLangKey = settingsPreferences.defaultSubtitleLanguage
        val subDisplay = when (subLangKey) {
            "off" -> "Off"
            "en" -> "English"
            "fa" -> "Persian"
            else -> "Off"
        }
        items.add(SettingItem.Tap("subtitle_language", "Subtitle Language", value = "$subDisplay · Both players"))

        val autoNext = settingsPreferences.prefs.getBoolean("auto_play_next", true)
        items.add(SettingItem.Toggle(
            id = "auto_play_next",
            title = "Auto-play Next Episode",
            isChecked = autoNext,
            description = "Automatically play the next episode when one finishes"
        ))

        val resumePlayback = settingsPreferences.isResumePlayback
        items.add(SettingItem.Toggle(
            id = "resume_playback",
            title = "Resume Playback",
            isChecked = resumePlayback,
            description = "Resume from where you left off. Off \u2014 watch progress still saves and syncs"
        ))

        val playerEngineKey = settingsPreferences.prefs.getString("playback_engine", "exoplayer") ?: "exoplayer"
        val playerEngineDisplay = when (playerEngineKey) {
            "vlc" -> "VLC"
            else -> "ExoPlayer"
        }
        items.add(SettingItem.Tap("player_engine", "Player Engine", value = playerEngineDisplay))

        // Display section
        items.add(SettingItem.Section("Display"))
        val videoDecoder = settingsPreferences.videoDecoder
        val decoderDisplay = when (videoDecoder) {
            "auto" -> "Auto"
            "hardware" -> "Hardware"
            "software" -> "Software"
            else -> "Auto"
        }
        // The decoder row carries a suffix limiting it to VLC playback. The stored value stays the
        // plain key.
        items.add(SettingItem.Tap("video_decoder", "Video Decoder", value = "$decoderDisplay · VLC playback only"))

        // Weather section (tablets only)
        val smallestWidth = resources.configuration.smallestScreenWidthDp
        // Uses the smallest screen width, so rotation does not change the result. For example, a
        // phone with a smallest width of 411 dp skips the whole Weather section, including every
        // row that leads to the weather tap branches.
        if (smallestWidth >= 600) {
            items.add(SettingItem.Section("Weather"))
            val weatherEnabled = settingsPreferences.prefs.getBoolean("weather_enabled", true)
            // Positional arguments follow Toggle's declared order: id, title, description,
            // isChecked.
            items.add(SettingItem.Toggle("weather_enabled", "Weather Widget", "Show weather information on home screen", weatherEnabled))
            val tempUnit = settingsPreferences.prefs.getString("temp_unit", "celsius") ?: "celsius"
            // Only a stored value of exactly "fahrenheit" shows Fahrenheit. Any other value,
            // including unknown ones, shows Celsius.
            val tempDisplay = if (tempUnit != "celsius" && tempUnit == "fahrenheit") "Fahrenheit" else "Celsius"
            items.add(SettingItem.Tap("temp_unit", "Temperature Unit", value = tempDisplay))
            val locationMode = settingsPreferences.weatherLocationMode
            // In manual mode the row shows the saved city itself, for example "Tokyo", and falls
            // back to "Manual" when the city is blank.
            val locationDisplay = when (locationMode) {
                "auto" -> "Auto-detect"
                "manual" -> { val city = settingsPreferences.weatherManualCity; if (city.isBlank()) "Manual" else city }
                else -> "Auto-detect"
            }
            items.add(SettingItem.Tap("weather_location", "Location Mode", value = locationDisplay))
            // The Manual City row exists only in manual mode, so the weather_city tap branch can
            // be reached only then.
            if (settingsPreferences.weatherLocationMode == "manual") {
                val city = settingsPreferences.weatherManualCity
                items.add(SettingItem.Tap("weather_city", "Manual City", value = if (city.isBlank()) "Not set" else city))
            }
        }

        // Account section
        items.add(SettingItem.Section("Account"))
        val macAddress = activationPreferences.macAddress ?: "N/A"
        items.add(SettingItem.Display("MAC Address", macAddress))

        // Expiry is taken from the secure prefs' "end_date" first, then from the session's
        // "expiry_date". "N/A" appears only when both keys are missing.
        val expiryDate = activationPreferences.securePrefs.getString("end_date", null)
            ?: sessionManager.prefs.getString("expiry_date", null)
            ?: "N/A"
        items.add(SettingItem.Display("Subscription Expiry", expiryDate))

        val activationCode = activationPreferences.activationCode ?: "N/A"
        items.add(SettingItem.Display("Activation Code", activationCode))

        // The portal row shows the display name of the FailedOption that FailedOption.fromPortal
        // picks for the stored billing server URL.
        val portalOption = FailedOption.fromPortal(activationPreferences.billingServerUrl)
        items.add(SettingItem.Tap("portal_selection", "Portal Selection", value = portalOption.displayName))

        // Support section
        items.add(SettingItem.Section("Support"))
        items.add(SettingItem.Tap("support_whatsapp", "Sales & Support", value = "WhatsApp: +1 555 010 0000"))

        // About section
        items.add(SettingItem.Section("About"))
        items.add(SettingItem.Display("Version", "2.22.2"))

        // Software Update (only when activated) — reactive via updateAvailableFlow
        if (activationPreferences.activationCode != null) {
            // The row exists only while an activation code is stored. Text set through
            // setUpdateStatus overrides the default label. The badge reads the flow's current
            // value, so rebuilds started for other reasons keep it in step.
            val value = updateStatus ?: getString(R.string.update_check_for_updates)
            val showBadge = activationPreferences.updateState.updateAvailableFlow.value
            items.add(SettingItem.Tap(
                id = "software_update",
                title = "Software Update",
                showBadge = showBadge,
                value = value
            ))
        }

        // Logout action
        items.add(SettingItem.Tap("logout", "Logout", value = "Sign out and clear session"))

        // The adapter's list is replaced whole, and notifyDataSetChanged redraws every row to
        // match the full rebuild above.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    /**
     * The text is stored even while detached, so the next refresh shows it. The list is redrawn
     * only while the fragment is added, because refreshSettings needs the fragment's resources and
     * adapter.
     */
    fun setUpdateStatus(status: String?) {
        updateStatus = status
        if (isAdded) {
            refreshSettings()
        }
    }

    /**
     * Builds a single-choice dialog by hand: a title, a divider, then one TextView per label, with
     * the current option drawn bold and blue. Tapping an option saves it through the callback,
     * closes the dialog and rebuilds the list. There are no buttons, so dismissing the dialog any
     * other way changes nothing.
     */
    private fun showOptionDialog(
        title: String,
        labels: List<String>,
        keys: List<String>,
        currentKey: String,
        callback: (String) -> Unit
    ) {
        val ctx = requireContext()
        // indexOf returns -1 for a key that is not in the list, and that is mapped to 0. For
        // example, a stored decoder value missing from the keys highlights Auto.
        val currentIndex = keys.indexOf(currentKey).let { if (it < 0) 0 else it }

        // Build custom layout
        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dpToPxInt(24), 0, dpToPxInt(16))
        }

        // Title
        val titleView = TextView(ctx).apply {
            text = title
            setTextColor(Color.WHITE)
            textSize = 18f
            typeface = Typeface.DEFAULT_BOLD
            setPadding(dpToPxInt(24), 0, dpToPxInt(24), dpToPxInt(16))
        }
        container.addView(titleView)

        // Divider
        val divider = View(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPxInt(1)
            )
            setBackgroundColor(ctx.getColor(R.color.divider_color))
        }
        container.addView(divider)

        // The dialog is created before the option rows, so each row's click listener can capture
        // it for dismiss().
        val dialog = AlertDialog.Builder(ctx, R.style.Theme_ShowBox_Dialog)
            .setView(container)
            .create()

        // Selectable item background (ripple)
        val typedArray = ctx.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        // Resolves the theme's ripple background once for all rows. A value of 0 means the theme
        // supplied none, and the rows keep a plain background. The TypedArray must be recycled
        // after reading.
        val itemBg = typedArray.getResourceId(0, 0)
        typedArray.recycle()

        // The loop runs over labels, but keys[i] is read on click. keys must therefore be at least
        // as long as labels, or the click throws.
        for (i in labels.indices) {
            val isSelected = i == currentIndex
            val option = TextView(ctx).apply {
                text = labels[i]
                textSize = 16f
                setTextColor(if (isSelected) ctx.getColor(R.color.showbox_light_blue) else Color.WHITE)
                if (isSelected) typeface = Typeface.DEFAULT_BOLD
                setPadding(dpToPxInt(24), dpToPxInt(14), dpToPxInt(24), dpToPxInt(14))
                if (itemBg != 0) setBackgroundResource(itemBg)
                setOnClickListener {
                    // The callback stores the value before refreshSettings reads it, and this
                    // order makes the rebuilt row show the new choice.
                    val selectedKey = keys[i]
                    callback(selectedKey)
                    dialog.dismiss()
                    refreshSettings()
                }
            }
            container.addView(option)
        }

        // Same rounded card styling as the city and logout dialogs.
        dialog.window?.setBackgroundDrawable(GradientDrawable().apply {
            setColor(ctx.getColor(R.color.card_background))
            cornerRadius = dpToPx(16f).toFloat()
        })
        dialog.show()
    }

    /**
     * Each subclass is one row kind. Because the class is sealed, the adapter's when expressions
     * cover every kind without an else branch.
     */
    sealed class SettingItem {
        data class Section(val title: String) : SettingItem()
        /**
         * id is the value the onToggle callback branches on. A null description hides the second
         * text line.
         */
        data class Toggle(
            val id: String,
            val title: String,
            val description: String?,
            val isChecked: Boolean
        ) : SettingItem()

        /**
         * value is the secondary text on the row. showBadge controls the badge view, and
         * refreshSettings sets it only for the Software Update row.
         */
        data class Tap(
            val id: String,
            val title: String,
            val value: String,
            val showBadge: Boolean = false
        ) : SettingItem()

        /**
         * Read-only rows with no id and no click handling.
         */
        data class Display(
            val title: String,
            val value: String
        ) : SettingItem()
    }

    /**
     * Draws a SettingItem list. It holds no settings state of its own, only the two callbacks and
     * whatever list the fragment assigns to items.
     */
    class SettingsAdapter(
        @JvmField val onToggle: (SettingItem.Toggle, Boolean) -> Unit,
        @JvmField
        val onTap: (SettingItem.Tap) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val VIEW_TYPE_SECTION = 0
            private const val VIEW_TYPE_TOGGLE = 1
            private const val VIEW_TYPE_TAP = 2
            private const val VIEW_TYPE_DISPLAY = 3
        }

        /**
         * Assigned whole by refreshSettings. The setter does not notify, so callers must call a
         * notify method after assigning.
         */
        var items: List<SettingItem> = emptyList()

        /**
         * Each row kind maps to its own constant, which onCreateViewHolder turns into the matching
         * layout and holder class.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is SettingItem.Section -> VIEW_TYPE_SECTION
                is SettingItem.Toggle -> VIEW_TYPE_TOGGLE
                is SettingItem.Tap -> VIEW_TYPE_TAP
                is SettingItem.Display -> VIEW_TYPE_DISPLAY
            }
        }

        /**
         * The else branch only guards against numbers that getItemViewType does not produce.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                VIEW_TYPE_SECTION -> {
                    val view = inflater.inflate(R.layout.item_settings_section, parent, false)
                    SectionViewHolder(view)
                }
                VIEW_TYPE_TOGGLE -> {
                    val view = inflater.inflate(R.layout.item_settings_toggle, parent, false)
                    ToggleViewHolder(view)
                }
                VIEW_TYPE_TAP -> {
                    val view = inflater.inflate(R.layout.item_settings_tap, parent, false)
                    TapViewHolder(view)
                }
                VIEW_TYPE_DISPLAY -> {
                    val view = inflater.inflate(R.layout.item_settings_display, parent, false)
                    DisplayViewHolder(view)
                }
                else -> throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }

        /**
         * The casts depend on getItemViewType having chosen the holder for this same item kind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            when (item) {
                is SettingItem.Section -> {
                    val sectionHolder = holder as SectionViewHolder
                    sectionHolder.titleView.text = item.title
                }
                is SettingItem.Toggle -> {
                    val toggleHolder = holder as ToggleViewHolder
                    toggleHolder.titleView.text = item.title
                    if (item.description != null) {
                        toggleHolder.descriptionView.text = item.description
                        toggleHolder.descriptionView.visibility = View.VISIBLE
                    } else {
                        toggleHolder.descriptionView.visibility = View.GONE
                    }
                    // A recycled holder keeps its last listener. Clearing it before setting
                    // isChecked stops the previous row's callback from firing with this row's
                    // state.
                    toggleHolder.toggle.setOnCheckedChangeListener(null)
                    toggleHolder.toggle.isChecked = item.isChecked
                    toggleHolder.toggle.setOnCheckedChangeListener { _, isChecked ->
                        onToggle(item, isChecked)
                    }

                    // Flipping the switch fires the checked-change listener above
                    toggleHolder.itemView.setOnClickListener {
                        toggleHolder.toggle.toggle()
                    }
                }
                is SettingItem.Tap -> {
                    val tapHolder = holder as TapViewHolder
                    tapHolder.titleView.text = item.title
                    tapHolder.valueView.text = item.value
                    tapHolder.badgeView.visibility = if (item.showBadge) View.VISIBLE else View.GONE

                    // Colours are set in both branches because holders are reused. Without the
                    // else, a holder that once showed Logout would keep red text on another row.
                    if (item.id == "logout") {
                        tapHolder.titleView.setTextColor(tapHolder.itemView.context.getColor(R.color.settings_logout_red))
                        tapHolder.valueView.setTextColor(tapHolder.itemView.context.getColor(R.color.text_tertiary))
                    } else {
                        tapHolder.titleView.setTextColor(tapHolder.itemView.context.getColor(R.color.text_primary))
                        tapHolder.valueView.setTextColor(tapHolder.itemView.context.getColor(R.color.text_secondary))
                    }

                    // The click passes the bound item, so the fragment branches on its id and
                    // never on the adapter position.
                    tapHolder.itemView.setOnClickListener {
                        onTap(item)
                    }
                }
                is SettingItem.Display -> {
                    val displayHolder = holder as DisplayViewHolder
                    displayHolder.titleView.text = item.title
                    displayHolder.valueView.text = item.value
                }
            }
        }

        override fun getItemCount(): Int = items.size

        class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.section_title)
        }

        class ToggleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.setting_title)
            val descriptionView: TextView = itemView.findViewById(R.id.setting_description)
            val toggle: MaterialSwitch = itemView.findViewById(R.id.setting_switch)
        }

        class TapViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.setting_title)
            val valueView: TextView = itemView.findViewById(R.id.setting_value)
            val badgeView: View = itemView.findViewById(R.id.setting_badge)
        }

        class DisplayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(R.id.setting_title)
            val valueView: TextView = itemView.findViewById(R.id.setting_value)
        }
    }
}

/*
 * Shows the selected radio station with its transport controls, and drives every widget from
 * LiveData on a view model shared across the activity. onViewCreated binds the views, makes the
 * status bar transparent, and wires the toolbar, overflow menu, buttons and back handling. It then
 * registers observers for the station, station list, playback state, navigation state and
 * sleep-timer time. Clicks go to the view model instead of changing views directly, and the
 * observers redraw the screen from the state that comes back. onDestroyView restores the saved
 * status-bar colour, and onConfigurationChanged rebuilds the view by detaching and re-attaching
 * the fragment.
 */
package com.elrenix.mobile.ui.radio

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import logging.AppLogger
import app.radio.NavButtonsUpdater
import app.radio.StationDisplayUpdater
import java.util.Locale

/**
 * Mobile radio Now Playing screen: toolbar, per-station gradient circle, station name,
 * channel chip, state pill, sleep timer chip and prev / play-pause / next buttons.
 * Uses the activity-scoped [RadioViewModel].
 */
class MobileRadioNowPlayingFragment : Fragment() {

    /**
     * Scoped to the activity, so other screens built with the same application factory in this
     * activity get this same instance and its current station and playback state.
     */
    val viewModel: RadioViewModel by activityViewModels {
        (requireActivity().application as ShowBoxApplication).radioViewModelFactory
    }

    companion object {
        const val NO_FLAGS = 0
        const val instanceFlags = 0
    }

    lateinit var toolbar: Toolbar
    private lateinit var contentStack: View
    lateinit var stationHalo: View
    lateinit var stationGradientCircle: View
    lateinit var pulseRing: View
    lateinit var stationName: TextView
    lateinit var stationChannelChip: TextView
    lateinit var statePill: TextView
    lateinit var sleepTimerChip: TextView
    lateinit var sleepTimerChipSpacer: View
    lateinit var btnPrev: ImageButton
    lateinit var btnPlayPause: ImageButton
    lateinit var btnNext: ImageButton

    /**
     * Both are non-null only while a pulse runs; startPulse and stopPulse always set or clear them
     * together.
     */
    private var scaleXAnimator: ObjectAnimator? = null
    private var scaleYAnimator: ObjectAnimator? = null
    @JvmField var pulseStep: Int = 0

    private var savedStatusBarColor: Int = Color.TRANSPARENT
    /**
     * Lets onDestroyView restore the colour only when onViewCreated really replaced it; on the
     * cold-start early return this stays false, so the window is not given the default TRANSPARENT
     * value.
     */
    private var statusBarColorChanged: Boolean = false
    private var hasBoundState: Boolean = false

    /** Set once a back press has started leaving the screen (BackPressCallback). */
    @JvmField var needsRebind: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_radio_now_playing_mobile, container, false)
    }

    override fun onDestroyView() {
        // Cancels the infinite animators before the view goes away and resets the ring's scale.
        stopPulse()
        pulseStep = 0
        if (statusBarColorChanged) {
            requireActivity().window.statusBarColor = savedStatusBarColor
            statusBarColorChanged = false
        }
        hasBoundState = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cold-start guard: with no current station on a fresh create, pop back
        // (or go to the radio list) rather than render an empty screen.
        // Only fires when there is no saved state.
        if (savedInstanceState == null && viewModel.currentStation.value == null) {
            AppLogger.AppLogInstance.info("RadioNowPlaying: no current station on first bind — popping")
            // popBackStack returns false when there is nothing to pop, so the radio list is opened
            // instead of leaving an empty screen.
            if (!findNavController().popBackStack()) {
                findNavController().navigate(R.id.nav_radio)
            }
            return
        }

        val ambientBg = view.findViewById<View>(R.id.ambient_bg)
        toolbar = view.findViewById(R.id.toolbar)
        contentStack = view.findViewById(R.id.content_stack)
        stationHalo = view.findViewById(R.id.station_halo)
        stationGradientCircle = view.findViewById(R.id.station_gradient_circle)
        pulseRing = view.findViewById(R.id.pulse_ring)
        val radioIcon = view.findViewById<ImageView>(R.id.radio_icon)
        stationName = view.findViewById(R.id.station_name)
        stationChannelChip = view.findViewById(R.id.station_channel_chip)
        statePill = view.findViewById(R.id.state_pill)
        sleepTimerChip = view.findViewById(R.id.sleep_timer_chip)
        sleepTimerChipSpacer = view.findViewById(R.id.sleep_timer_chip_spacer)
        btnPrev = view.findViewById(R.id.btn_prev)
        btnPlayPause = view.findViewById(R.id.btn_play_pause)
        btnNext = view.findViewById(R.id.btn_next)

        // Make the status bar transparent so the screen's gradient shows behind it;
        // restored in onDestroyView.
        val window = requireActivity().window
        // Saved before overwriting so onDestroyView can put it back; after a detach and re-attach,
        // onDestroyView has already restored it, so the value saved here is again the pre-screen
        // colour.
        savedStatusBarColor = window.statusBarColor
        window.statusBarColor = Color.TRANSPARENT
        statusBarColorChanged = true

        // Pad the toolbar by the status-bar height.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            toolbar.updatePadding(top = statusBarTop)
            // The insets are returned unconsumed, so child views still receive them after the
            // toolbar is padded.
            insets
        }

        toolbar.setNavigationOnClickListener {
            if (!findNavController().popBackStack()) {
                findNavController().navigate(R.id.nav_radio)
            }
        }
        toolbar.inflateMenu(R.menu.radio_now_playing_overflow)
        // Returns true for the four known items even when there is no current station and nothing
        // happens; any other item returns false and is not handled here.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_sleep_timer -> { showSleepTimerSheet(); true }
                R.id.action_set_reminder -> {
                    viewModel.currentStation.value?.let { showReminderDialog(it, childFragmentManager) }
                    true
                }
                R.id.action_open_stream_url -> {
                    viewModel.currentStation.value?.let { openStreamInBrowser(it) }
                    true
                }
                R.id.action_copy_stream_url -> { copyStreamUrl(); true }
                else -> false
            }
        }

        // Each transport button reports a user (non-automated) interaction to the view model
        // before sending its command.
        btnPlayPause.setOnClickListener {
            viewModel.onNowPlayingInteraction(automatedAction = false)
            viewModel.playPause()
        }
        btnPrev.setOnClickListener {
            viewModel.onNowPlayingInteraction(automatedAction = false)
            viewModel.tuneStation(Direction.DpadLeft(BadgeVisibilityMode.SHOW))
        }
        btnNext.setOnClickListener {
            viewModel.onNowPlayingInteraction(automatedAction = false)
            viewModel.tuneStation(Direction.DpadRight(BadgeVisibilityMode.SHOW))
        }

        // System back pops this screen, falling back to the radio list.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Registered with viewLifecycleOwner, so the callback is removed when this view is
                // destroyed and does not catch back presses for other screens.
                override fun handleOnBackPressed() {
                    if (!findNavController().popBackStack()) {
                        findNavController().navigate(R.id.nav_radio)
                    }
                }
            },
        )

        viewModel.currentStation.observe(viewLifecycleOwner) { station ->
            stationName.text = station?.name ?: ""
            stationChannelChip.text = station?.channelNum?.toString() ?: ""

            // A null station or zero colorArgb uses index 0; otherwise the channel number, clamped
            // to 0..7, picks the index, so channel 12 gives 7 and channel 3 gives 3.
            val stationArgb = (station?.colorArgb ?: 0).let { packed ->
                LetterAvatar.colorForIndex(if (packed == 0) 0 else (station?.channelNum ?: 0).coerceIn(0, 7))
            }

            // A zero accent colour falls back to the index colour above for the top of the
            // gradient.
            val topArgb = (station?.colorAccentArgb ?: 0).let { v -> if (v == 0) stationArgb.toInt() else v.toInt() }
            // A zero background colour falls back to a fixed dark colour for the bottom of the
            // gradient.
            val bottomArgb = (station?.colorBgArgb ?: 0).let { v -> if (v == 0) 0xFF080816.toInt() else v.toInt() }

            // A new drawable is built on each station change, running the stored top colour into
            // the bottom colour from top to bottom.
            stationGradientCircle.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                val pad = 4f
                val topN = stationName.paddingStart.toFloat().takeIf { it > 0 } ?: pad
                cornerRadii = floatArrayOf(pad, pad, pad, pad, topN, topN, topN, topN)
                colors = intArrayOf(topArgb, bottomArgb)
                orientation = GradientDrawable.Orientation.TOP_BOTTOM
            }
        }
        // Registered after the observer above, so the station palette (circle, halo, pulse ring,
        // chip, button tint and toolbar title) is drawn last.
        viewModel.currentStation.observe(viewLifecycleOwner) { StationDisplayUpdater(this).invoke(it) }
        // The updater is given the fragment itself, and the prev and next buttons are public
        // fields.
        viewModel.stationsLive.observe(viewLifecycleOwner) { NavButtonsUpdater(this).invoke(it) }

        // Each branch sets the icon, accessibility text and pill, and resets the halo to scale 1.
        // Only Loading starts the pulse, and every other state stops it, so the ring never keeps
        // moving after loading ends.
        viewModel.playbackState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is PlaybackState.Streaming -> {
                    btnPlayPause.setImageResource(R.drawable.ic_pause)
                    btnPlayPause.contentDescription = getString(R.string.radio_pause_station, state.station.name)
                    updateStatePill(
                        getString(R.string.radio_live_banner),
                        R.drawable.ic_music_note,
                        0xFF69F0AE.toInt(),
                    )
                    stationHalo.scaleX = 1.0f
                    stationHalo.scaleY = 1.0f
                    stopPulse()
                }
                is PlaybackState.Idle -> {
                    btnPlayPause.setImageResource(R.drawable.ic_play)
                    btnPlayPause.contentDescription =
                        state.lastStation?.let { getString(R.string.radio_play_station, it.name) }
                            ?: getString(R.string.radio_resume_last_station)
                    // A null message falls back to the tap-to-resume text.
                    val statusText = state.message
                        ?: getString(R.string.radio_tap_to_resume)
                    updateStatePill(statusText, 0, 0xFF90A4AE.toInt())
                    stationHalo.scaleX = 1.0f
                    stationHalo.scaleY = 1.0f
                    stopPulse()
                }
                is PlaybackState.Loading -> {
                    btnPlayPause.setImageResource(R.drawable.ic_pause)
                    btnPlayPause.contentDescription =
                        getString(R.string.radio_connecting_to_station, state.station.name)
                    updateStatePill(
                        getString(R.string.radio_tuning_in),
                        0,
                        0xFF00E5FF.toInt(),
                    )
                    stationHalo.scaleX = 1.0f
                    stationHalo.scaleY = 1.0f
                    startPulse(
                        duration = TransportBarFactory.RADIO_PULSE_INTERVAL_MS,
                        scaleTarget = TransportBarFactory.RADIO_PULSE_SCALE_TARGET_NP,
                    )
                }
                is PlaybackState.Error -> {
                    btnPlayPause.setImageResource(R.drawable.ic_play)
                    btnPlayPause.contentDescription =
                        getString(R.string.radio_retry_station, state.station.name)
                    updateStatePill(
                        getString(R.string.radio_connection_error),
                        R.drawable.ic_error,
                        0xFFFF1744.toInt(),
                    )
                    stationHalo.scaleX = 1.0f
                    stationHalo.scaleY = 1.0f
                    stopPulse()
                }
            }
        }

        viewModel.navState.observe(viewLifecycleOwner) { nav ->
            btnPrev.isEnabled = nav.canGoPrev
            btnNext.isEnabled = nav.canGoNext
            btnPrev.isFocusable = nav.canGoPrev
            btnNext.isFocusable = nav.canGoNext
        }

        viewModel.sleepTimerRemaining.observe(viewLifecycleOwner) { remainingMs ->
            if (remainingMs > 0) {
                // Integer division drops the partial second: 125,400 ms gives 125 s, which is 2
                // min 5 s and shows as "2:05".
                val totalSecs = (remainingMs / 1000).toInt()
                val mins = totalSecs / 60
                val secs = totalSecs % 60
                // Locale.US keeps the digits and format fixed whatever the device locale.
                val timeString = String.format(Locale.US, "%d:%02d", mins, secs)
                sleepTimerChip.text = getString(R.string.radio_sleep_timer_remaining, timeString)
                sleepTimerChip.visibility = View.VISIBLE
                sleepTimerChipSpacer.visibility = View.VISIBLE
            } else {
                // Zero or a negative time hides both the chip and its spacer, so no gap is left in
                // the layout.
                sleepTimerChip.visibility = View.GONE
                sleepTimerChipSpacer.visibility = View.GONE
            }
        }
    }

    /** The state pill's text, icon (0 for none) and colour, as the Java state updater sets it. */
    fun setStatePill(text: String, iconRes: Int, color: Int) = updateStatePill(text, iconRes, color)

    /**
     * Passing iconRes 0 clears every compound drawable, so an icon from an earlier state does not
     * stay on the pill.
     */
    private fun updateStatePill(text: String, iconRes: Int, color: Int) {
        statePill.text = text
        statePill.setTextColor(color)
        if (iconRes != 0) {
            statePill.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        } else {
            statePill.setCompoundDrawables(null, null, null, null)
        }
    }

    fun startPulse(duration: Long, scaleTarget: Float) {
        // Cancels any running pulse first, so two animator pairs never drive pulseRing at once.
        stopPulse()
        // The ring swings evenly around its normal size; a scaleTarget of 0.1 runs from 0.9 to 1.1
        // and back.
        val from = 1.0f - scaleTarget
        val to = 1.0f + scaleTarget
        scaleXAnimator = ObjectAnimator.ofFloat(pulseRing, View.SCALE_X, from, to).apply {
            this.duration = duration
            // INFINITE with REVERSE makes each leg last duration ms and go back and forth until
            // stopPulse cancels it.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
        }.also { it.start() }
        scaleYAnimator = ObjectAnimator.ofFloat(pulseRing, View.SCALE_Y, from, to).apply {
            this.duration = duration
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
        }.also { it.start() }
    }

    fun stopPulse() {
        // cancel() leaves the view at whatever scale it had reached, so the scale is reset to 1
        // below.
        scaleXAnimator?.cancel()
        scaleXAnimator = null
        scaleYAnimator?.cancel()
        scaleYAnimator = null
        // Views are not bound when onViewCreated left early through the cold-start guard.
        if (::pulseRing.isInitialized) {
            pulseRing.scaleX = 1f
            pulseRing.scaleY = 1f
        }
    }

    /**
     * Detaches and re-attaches this fragment so its view is rebuilt for the new
     * configuration; falls back to state-loss commits when the manager refuses.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Returns without doing anything before the view exists or once the fragment is removed,
        // since there is nothing to rebuild.
        if (!isAdded || view == null) {
            return
        }
        val pm = parentFragmentManager
        // Detach runs onDestroyView and attach runs onCreateView and onViewCreated again, so the
        // layout and every observer are set up anew for the new configuration.
        try {
            pm.beginTransaction().detach(this).commitNow()
            pm.beginTransaction().attach(this).commitNow()
        } catch (e: IllegalStateException) {
            AppLogger.AppLogInstance.warn(e, "RadioNP: commitNow failed mid-saveState, falling back to stateLoss")
            // The same detach and attach are repeated, but now they are allowed to lose saved
            // state, for when the manager rejects commitNow while saving state.
            pm.beginTransaction().detach(this).commitNowAllowingStateLoss()
            pm.beginTransaction().attach(this).commitNowAllowingStateLoss()
        }
    }
}

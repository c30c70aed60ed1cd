/*
 * Builds an ExoPlayer from the fragment arguments and plays the stream with any side-loaded
 * subtitles and the saved language preferences. It also drives the controls, track menu, gestures
 * and progress through tasks posted on mainHandler. Player events arrive through playerListener:
 * readiness arms a stall watchdog for live streams, track changes rebuild the audio and subtitle
 * menus and reapply saved choices, and errors either retry a live stream or hand the URL to the
 * host's other engine. For non-live items, positions and track choices are saved per stream URL.
 * onCreate reads arguments and preferences, onViewCreated binds views and then builds the player,
 * and onDestroyView clears posted tasks and releases the player.
 */
package app.playback

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.runner.ViewTaskRunner
import app.session.AudioFocusManager
import app.session.LanguageTrackHelper
import app.session.PlaybackPositionManager
import app.session.SettingsPreferences
import app.session.TrackSelectionState
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.AspectRatioMode
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.TrackInfo
import com.elrenix.mobile.data.models.TrackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * Full-screen player on ExoPlayer (media3) for live TV, movies, series episodes and karaoke,
 * hosted by PlaybackActivity. Its arguments are those PlaybackActivity.createPlaybackFragment
 * writes; episode navigation, engine fallback and finishing go to the host as [PlayerMenuHost].
 * The click listeners and runnables of this package act on its public fields.
 */
class ExoPlaybackFragment : Fragment(), PlayerStateProbe, GestureController.Listener {

    /**
     * Null before initializePlayer, when no stream URL was passed, and after releasePlayer; the
     * methods here check it before use.
     */
    @JvmField var player: ExoPlayer? = null
    val exoPlayer: ExoPlayer? get() = player

    @JvmField var isPlaying = false
    @JvmField var isLive = false
    /**
     * Set by onPause only when the player was actually playing, so onResume restarts only playback
     * that the lifecycle stopped, not one the user paused.
     */
    @JvmField var pausedByLifecycle = false
    @JvmField var aspectRatioMode: AspectRatioMode = AspectRatioMode.FIT

    // Views, null until onViewCreated and after onDestroyView.
    @JvmField var rootView: View? = null
    @JvmField var aspectRatioFrame: AspectRatioFrameLayout? = null
    @JvmField var aspectRatioText: TextView? = null
    @JvmField var controlsView: View? = null
    @JvmField var playPauseButton: ImageView? = null
    @JvmField var currentTimeView: TextView? = null
    @JvmField var durationView: TextView? = null
    @JvmField var seekBar: SeekBar? = null
    @JvmField var playbackTitle: TextView? = null
    @JvmField var codecLabelView: TextView? = null
    @JvmField var loadingIndicator: View? = null
    @JvmField var subtitleOverlay: TextView? = null
    @JvmField var brightnessIndicator: TextView? = null
    @JvmField var volumeIndicator: TextView? = null
    @JvmField var seekIndicator: TextView? = null
    /**
     * Running total of seconds shown in the seek indicator; each seekBy with the indicator on adds
     * its step, positive or negative.
     */
    @JvmField var seekAccumulator = 0
    @JvmField var subtitleView: SubtitleView? = null
    @JvmField var subtitleRenderer: SubtitleRenderer? = null

    // Track menu.
    @JvmField var trackSelectionOverlay: View? = null
    @JvmField var trackOptionsRecycler: RecyclerView? = null
    @JvmField var audioCategoryView: TextView? = null
    @JvmField var subtitleCategoryView: TextView? = null
    @JvmField var audioSyncCategoryView: View? = null
    @JvmField var subtitleSyncCategoryView: View? = null
    @JvmField var subtitleSyncLabel: TextView? = null
    /**
     * Read by scheduleControlsHide, by the loading controller's second lambda and by the back
     * callback, so it must be cleared through hideTrackMenu to keep those in step.
     */
    @JvmField var trackMenuVisible = false
    @JvmField var controlsVisible = false
    @JvmField var audioTracks: List<TrackInfo> = emptyList()
    @JvmField var subtitleTracks: List<TrackInfo> = emptyList()
    @JvmField var trackType: TrackType? = null
    @JvmField var trackAdapter: TrackAdapter? = null
    lateinit var settingsPreferences: SettingsPreferences
    lateinit var playbackPositionManager: PlaybackPositionManager
    /**
     * Delay in milliseconds applied to subtitle cues; it is loaded from settings in onCreate and
     * kept within -5000..5000 by adjustSubtitleSync.
     */
    @JvmField var subtitleSyncMs = 0
    @JvmField var decoderLabel: String? = null

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by scheduleControlsHide after CONTROLS_TIMEOUT_MS; every reschedule removes the
     * pending copy first.
     */
    @JvmField val hideControlsTask: Runnable = ViewTaskRunner(11, this)
    /**
     * Posted 5 s after a live stream becomes ready; onLiveStreamError removes it, and
     * onDestroyView clears it with every other posted task.
     */
    @JvmField val playStartWatchdog: Runnable = StallWatchdogRunnable(this, 0)
    private val hideSeekIndicatorTask: Runnable = d.d_2(14, this)
    private val hideStatusTask: Runnable = HideViewRunnable(this, 0)
    private val hideBrightnessTask: Runnable = HideViewRunnable(this, 1)
    private val hideVolumeTask: Runnable = StallWatchdogRunnable(this, 1)
    private var loadingController: ControlsVisibilityController? = null
    /**
     * Both are recorded in onReady for live streams only: the player position and the uptime clock
     * at the moment playback became ready.
     */
    @JvmField var playStartPositionMs = 0L
    @JvmField var lastPlayStartMs = 0L
    /**
     * -1 means no seek chain is open; seekBy stores its target and time here so that the next tap
     * within SEEK_CHAIN_MS builds on the target.
     */
    @JvmField var pendingSeekMs = -1L
    @JvmField var seekTimestampMs = 0L

    // Stream and live channel state.
    @JvmField var streamUrl: String? = null
    @JvmField var streamTitle: String? = null
    @JvmField var subtitleFiles: List<SubtitleFile> = emptyList()
    @JvmField var channelCmds: List<String> = emptyList()
    @JvmField var channelNames: List<String> = emptyList()
    /**
     * NO_INDEX when the arguments carry no index; zapChannel then counts from channel 0.
     */
    @JvmField var currentChannelIndex = NO_INDEX
    private var showControlsOnStart = false
    /**
     * Reset to 0 whenever playback becomes ready, so a stream that started successfully gets its
     * full set of retries again after a later error.
     */
    private var liveRetryCount = 0

    // Per media item track state, reset when a live channel is switched.
    @JvmField var readyHandled = false
    @JvmField var audioTrackSelected = false
    @JvmField var subtitleTrackSelected = false
    /**
     * Starts at -1 so the first track list triggers a restore whatever its size; after that, a
     * restore happens only when the total track count changes.
     */
    @JvmField var lastTrackCount = -1
    @JvmField var savedAudioSelection: TrackSelectionState.SavedTrackSelection? = null
    @JvmField var savedSubtitleSelection: TrackSelectionState.SavedTrackSelection? = null
    @JvmField var languagePreference: LanguageTrackHelper.LanguagePreference? = null
    /**
     * Maps the ids handed out in rebuildTracks to a group and the track's index within it, so that
     * a TrackInfo picked in the menu can become a TrackSelectionOverride.
     */
    private val audioGroups = HashMap<Int, Pair<Tracks.Group, Int>>()
    private val subtitleGroups = HashMap<Int, Pair<Tracks.Group, Int>>()

    private var audioFocus: AudioFocusManager? = null
    private var gestureController: GestureController? = null
    /**
     * -1 until the first volume gesture; each step passes the previous level back to
     * stepMusicVolume.
     */
    private var volumeLevel = -1f

    /**
     * Starts disabled. updateSubtitleSyncLabel enables it while the track menu is open and
     * hideTrackMenu disables it, so back reaches the activity otherwise.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = hideTrackMenu()
    }

    /**
     * Reposts itself every 500 ms while the view exists; onDestroyView also removes it with all
     * other callbacks.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateProgress()
            if (view != null) mainHandler.postDelayed(this, 500L)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val controller = loadingController
            when (playbackState) {
                // The controller is null when the layout has no loading indicator, and then
                // buffering shows nothing.
                Player.STATE_BUFFERING -> if (controller != null) mainHandler.post(ControlsShowTask(controller, 0))
                Player.STATE_READY -> {
                    if (controller != null) mainHandler.post(ControlsTouchTask(controller, 1))
                    // onReady handles only the first READY of each media item, so later READY
                    // states after buffering do nothing there.
                    onReady()
                }
                Player.STATE_ENDED -> {
                    if (controller != null) mainHandler.post(ControlsTouchTask(controller, 1))
                    onPlaybackEnded()
                }
                else -> {}
            }
        }

        override fun onIsPlayingChanged(playing: Boolean) {
            isPlaying = playing
            rootView?.keepScreenOn = playing
            updatePlayPauseIcons()
            if (playing && controlsVisible) scheduleControlsHide()
        }

        override fun onTracksChanged(tracks: Tracks) {
            rebuildTracks(tracks)
        }

        override fun onPlayerError(error: PlaybackException) {
            AppLogger.instance.error(error, "ExoPlayerPlaybackFragment: Player error ${error.errorCodeName}")
            // A live error goes to the retry path, while any error on a non-live item switches
            // engines at once without retrying.
            if (isLive) onLiveStreamError(error.errorCodeName) else fallBackToOtherEngine()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // The ratio is width over height times the pixel aspect ratio: 1440x1080 with a pixel
            // ratio of 1.333 gives 1.778. Zero sizes are skipped so that nothing is divided by
            // zero.
            if (videoSize.width > 0 && videoSize.height > 0) {
                aspectRatioFrame?.setAspectRatio(
                    videoSize.width.toFloat() / videoSize.height * videoSize.pixelWidthHeightRatio
                )
            }
        }

        override fun onCues(cueGroup: CueGroup) = showCues(cueGroup)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments read as an empty bundle, so the defaults apply; with no stream_url,
        // initializePlayer builds no player.
        val args = arguments ?: Bundle()
        streamUrl = args.getString("stream_url")
        streamTitle = args.getString("stream_title")
        showControlsOnStart = args.getBoolean("show_controls_on_start", false)
        isLive = args.getBoolean("is_live", false)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        subtitleFiles = (args.getSerializable("subtitle_files") as? ArrayList<SubtitleFile>).orEmpty()
        channelCmds = args.getStringArrayList("channel_cmds").orEmpty()
        channelNames = args.getStringArrayList("channel_names").orEmpty()
        currentChannelIndex = args.getInt("current_channel_index", NO_INDEX)
        settingsPreferences = SettingsPreferences(requireContext())
        playbackPositionManager = PlaybackPositionManager(requireContext())
        subtitleSyncMs = settingsPreferences.subtitleSyncDelayMs
        languagePreference = LanguageTrackHelper.subtitlePreference(settingsPreferences)
        // The focus manager receives a pause action and a play action as callbacks;
        // ExoPausePlayerAction does nothing while player is null.
        val pauseAction = ExoPausePlayerAction(this)
        val playAction = PlayAction(this)
        audioFocus = AudioFocusManager(requireContext(), { pauseAction.invoke() }, { playAction.invoke() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_exo_playback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        aspectRatioFrame = view.findViewById(R.id.player_aspect_frame)
        aspectRatioText = view.findViewById(R.id.btn_aspect_ratio)
        controlsView = view.findViewById(R.id.player_controls)
        playPauseButton = view.findViewById(R.id.btn_play_pause)
        currentTimeView = view.findViewById(R.id.player_current_time)
        durationView = view.findViewById(R.id.player_duration)
        seekBar = view.findViewById(R.id.player_seek_bar)
        playbackTitle = view.findViewById(R.id.player_title)
        codecLabelView = view.findViewById(R.id.player_codec_label)
        loadingIndicator = view.findViewById(R.id.player_loading)
        subtitleOverlay = view.findViewById(R.id.player_status_text)
        brightnessIndicator = view.findViewById(R.id.player_brightness_indicator)
        volumeIndicator = view.findViewById(R.id.player_volume_indicator)
        seekIndicator = view.findViewById(R.id.player_seek_indicator)
        // subtitleRenderer wraps this view, and showCues posts delayed cues through the renderer's
        // handler.
        subtitleView = view.findViewById<SubtitleView>(R.id.player_subtitles).also {
            subtitleRenderer = SubtitleRenderer(it)
            // The subtitle size, colour and background chosen in settings.
            it.setStyle(CaptionStyleCompat(settingsPreferences.subtitleColorArgb, settingsPreferences.subtitleBackgroundArgb,
                Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.BLACK, null))
            // The settings size is a percentage of the default fraction: 150 gives 1.5 times
            // DEFAULT_TEXT_SIZE_FRACTION.
            it.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * settingsPreferences.subtitleSize / 100f)
        }
        trackSelectionOverlay = view.findViewById(R.id.track_menu_overlay)
        trackOptionsRecycler = view.findViewById(R.id.track_options_list)
        audioCategoryView = view.findViewById(R.id.track_category_audio)
        subtitleCategoryView = view.findViewById(R.id.track_category_subtitle)
        audioSyncCategoryView = view.findViewById(R.id.track_category_audio_sync)
        subtitleSyncCategoryView = view.findViewById(R.id.track_category_sync)
        subtitleSyncLabel = view.findViewById(R.id.subtitle_sync_label)

        playbackTitle?.text = streamTitle
        aspectRatioText?.text = getString(aspectRatioMode.displayNameResId)
        // The lambdas are evaluated later by the controller, so the second one sees
        // trackMenuVisible as it is at that moment.
        loadingController = loadingIndicator?.let {
            ControlsVisibilityController(it, mainHandler, { true }, { trackMenuVisible })
        }
        trackAdapter = TrackAdapter { selectTrack(it) }
        trackOptionsRecycler?.layoutManager = LinearLayoutManager(requireContext())
        trackOptionsRecycler?.adapter = trackAdapter
        bindControls(view)
        updateSubtitleSyncLabel()

        // initializePlayer reads rootView for the surface and reads the preferences loaded in
        // onCreate, so it has to run after the views above are bound.
        initializePlayer()
        if (showControlsOnStart) showControls() else hideControls()
        mainHandler.post(progressUpdater)
    }

    private fun bindControls(view: View) {
        // Each listener class takes this fragment and a kind number that selects its action.
        // Several buttons therefore share a class, and each one differs only in the number passed.
        view.findViewById<View>(R.id.btn_play_pause).setOnClickListener(PlayPauseClickListener(this, 0))
        view.findViewById<View>(R.id.btn_channel_next).setOnClickListener(PlayPauseClickListener(this, 1))
        view.findViewById<View>(R.id.track_category_subtitle).setOnClickListener(PlayPauseClickListener(this, 2))
        view.findViewById<View>(R.id.btn_seek_back).setOnClickListener(AspectRatioClickListener(this, 0))
        view.findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(AspectRatioClickListener(this, 1))
        view.findViewById<View>(R.id.track_category_audio).setOnClickListener(AspectRatioClickListener(this, 2))
        view.findViewById<View>(R.id.btn_subtitle_sync_plus).setOnClickListener(AspectRatioClickListener(this, 3))
        view.findViewById<View>(R.id.btn_prev_episode).setOnClickListener(OptionsClickListener(this, 0))
        view.findViewById<View>(R.id.btn_seek_forward).setOnClickListener(OptionsClickListener(this, 1))
        view.findViewById<View>(R.id.btn_channel_prev).setOnClickListener(OptionsClickListener(this, 2))
        view.findViewById<View>(R.id.track_category_sync).setOnClickListener(OptionsClickListener(this, 3))
        view.findViewById<View>(R.id.track_menu_overlay).setOnClickListener(PlayerControlClickListener2(this, 0))
        view.findViewById<View>(R.id.btn_track_menu_close).setOnClickListener(PlayerControlClickListener2(this, 0))
        view.findViewById<View>(R.id.btn_next_episode).setOnClickListener(PlayerControlClickListener2(this, 1))
        view.findViewById<View>(R.id.btn_tracks).setOnClickListener(PlayerControlClickListener2(this, 2))
        view.findViewById<View>(R.id.btn_player_back).setOnClickListener(PlayerControlClickListener2(this, 3))
        view.findViewById<View>(R.id.btn_subtitle_sync_minus).setOnClickListener(PlayerControlClickListener2(this, 4))
        // Giving the panel its own listener makes it clickable, so taps inside it stay off the
        // overlay behind it; the overlay shares its listener with the menu's close button.
        view.findViewById<View>(R.id.track_menu_panel).setOnClickListener(NoOpClickListener())
        seekBar?.setOnSeekBarChangeListener(SeekBarListener(this))
        val gestures = GestureController(requireContext(), this)
        gestureController = gestures
        // Touches on the gesture layer go to GestureController, which calls back the Listener
        // methods of this fragment.
        view.findViewById<View>(R.id.player_gesture_layer).setOnTouchListener(GestureTouchListener(gestures))

        showControlsFor(view, isLive, channelCmds.size, activity as? PlayerMenuHost)
    }

    private fun initializePlayer() {
        // Without a URL no player is created; player stays null, and every player action here then
        // returns early.
        val url = streamUrl ?: return
        val context = requireContext()
        // The buffer is at least 1000 ms. A setting of 8000 gives min 8000, max 16000, start 2500
        // and restart 5000. A setting of 500 is raised to 1000 and gives 1000, 2000, 1000 and
        // 1000, which keeps the two start thresholds at or below the minimum buffer.
        val bufferMs = maxOf(if (isLive) settingsPreferences.tvBufferMs else settingsPreferences.vodBufferMs, 1000)
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(bufferMs, bufferMs * 2, minOf(2500, bufferMs), minOf(5000, bufferMs))
            .build()
        val exo = ExoPlayer.Builder(context).setLoadControl(loadControl).build()
        player = exo
        exo.addListener(playerListener)
        exo.addAnalyticsListener(DecoderInitListener(this))
        exo.setVideoSurfaceView(rootView?.findViewById<SurfaceView>(R.id.player_surface))
        // Preferences are set before the media item, so the first track selection already follows
        // them.
        exo.trackSelectionParameters = withLanguagePreferences(exo.trackSelectionParameters.buildUpon()).build()
        exo.setMediaItem(buildMediaItem(url))
        // Saved track choices and the resume position apply to non-live items only; a live stream
        // gets neither.
        if (!isLive) {
            savedAudioSelection = playbackPositionManager.getAudioSelection(url)
            savedSubtitleSelection = playbackPositionManager.getSubtitleSelection(url)
            val resumeMs = if (settingsPreferences.isResumePlayback) playbackPositionManager.getPosition(url) else 0L
            if (resumeMs > 0L) {
                exo.seekTo(resumeMs)
                showStatus("Resuming from " + formatTime(resumeMs))
            }
        }
        exo.prepare()
        // Playback starts even when focus is refused.
        audioFocus?.requestFocus()
        exo.playWhenReady = true
        AppLogger.instance.info("ExoPlayerPlaybackFragment: Playing $streamTitle (live=$isLive)")
    }

    private fun withLanguagePreferences(builder: androidx.media3.common.TrackSelectionParameters.Builder) = builder.apply {
        val pref = languagePreference
        // Text tracks are enabled only in LANGUAGE mode. In any other mode they start disabled
        // until a subtitle is picked, while audio only gains preferred languages.
        if (pref != null && pref.mode == LanguageTrackHelper.PreferenceMode.LANGUAGE) {
            setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            setPreferredTextLanguages(*pref.languages.toTypedArray())
        } else {
            setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        }
        val audioPref = LanguageTrackHelper.audioPreference(settingsPreferences)
        if (audioPref.mode == LanguageTrackHelper.PreferenceMode.LANGUAGE) {
            setPreferredAudioLanguages(*audioPref.languages.toTypedArray())
        }
    }

    private fun buildMediaItem(url: String): MediaItem {
        // Entries with an empty URL are dropped. The MIME type comes from the file name, or from
        // the URL when the name is empty: "Movie.EN.SRT" lowercases to ".srt" and gets SubRip, and
        // any unknown ending also falls back to SubRip.
        val subtitles = subtitleFiles.filter { it.url.isNotEmpty() }.map { sub ->
            val name = sub.fileName.ifEmpty { sub.url }.lowercase()
            val mime = when {
                name.endsWith(".vtt") -> MimeTypes.TEXT_VTT
                name.endsWith(".ass") || name.endsWith(".ssa") -> MimeTypes.TEXT_SSA
                else -> MimeTypes.APPLICATION_SUBRIP
            }
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(sub.url))
                .setMimeType(mime)
                .setLabel(sub.language)
                .setLanguage(sub.language)
                .build()
        }
        return MediaItem.Builder().setUri(url).setSubtitleConfigurations(subtitles).build()
    }

    private fun onReady() {
        if (readyHandled) return
        readyHandled = true
        liveRetryCount = 0
        val p = player ?: return
        // For live streams the watchdog is removed before it is posted, so only one copy is ever
        // pending.
        if (isLive) {
            playStartPositionMs = p.currentPosition
            lastPlayStartMs = android.os.SystemClock.uptimeMillis()
            mainHandler.removeCallbacks(playStartWatchdog)
            mainHandler.postDelayed(playStartWatchdog, 5000L)
        }
        updateProgress()
    }

    /** Rebuilds the audio and subtitle lists (subtitles start with "Off") and restores saved choices. */
    private fun rebuildTracks(tracks: Tracks) {
        val audio = ArrayList<TrackInfo>()
        val subs = ArrayList<TrackInfo>()
        audioGroups.clear()
        subtitleGroups.clear()
        // Ids run across all groups, video included, so the numbers skip. With one video, two
        // audio and one text track, audio gets ids 1 and 2 and text gets 3. The ids are unique
        // within each rebuild and match the two maps.
        var nextId = 0
        for (group in tracks.groups) {
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                val id = nextId++
                when (group.type) {
                    C.TRACK_TYPE_AUDIO -> {
                        audioGroups[id] = group to i
                        // The fallback name counts within its own type, so the second unlabelled
                        // audio track becomes "Audio 2".
                        audio += TrackInfo(id, trackName(format, "Audio ${audio.size + 1}"), format.language.orEmpty(), group.isTrackSelected(i))
                    }
                    C.TRACK_TYPE_TEXT -> {
                        subtitleGroups[id] = group to i
                        subs += TrackInfo(id, trackName(format, "Subtitle ${subs.size + 1}"), format.language.orEmpty(), group.isTrackSelected(i))
                    }
                    else -> {}
                }
            }
        }
        audioTracks = audio
        // The Off entry is shown as selected only when no text track is selected.
        subtitleTracks = listOf(TrackInfo.createOffOption(subs.none { it.isSelected })) + subs
        if (nextId != lastTrackCount) {
            lastTrackCount = nextId
            restoreSavedTracks()
        }
        refreshTrackMenu()
    }

    private fun trackName(format: Format, fallback: String): String =
        LanguageTrackHelper.formatTrackLabel(format.language, format.label ?: fallback)

    private fun restoreSavedTracks() {
        val audio = savedAudioSelection
        // Matching uses the formatted label, because ids are renumbered on every rebuild. A pick
        // made in this item sets audioTrackSelected, which stops any later restore from overriding
        // it.
        if (!audioTrackSelected && audio != null) {
            audioTracks.firstOrNull { LanguageTrackHelper.formatTrackLabel(it.language, it.name) == audio.label }
                ?.let { selectAudioTrack(it) }
        }
        val subtitle = savedSubtitleSelection
        if (!subtitleTrackSelected && subtitle != null) {
            // A saved "disabled" state picks the first entry, which rebuildTracks always makes the
            // Off option.
            val track = if (subtitle.isDisabled) subtitleTracks.firstOrNull()
            else subtitleTracks.firstOrNull { LanguageTrackHelper.formatTrackLabel(it.language, it.name) == subtitle.label }
            track?.let { selectSubtitleTrack(it) }
        }
    }

    fun selectAudioTrack(track: TrackInfo) {
        val p = player ?: return
        // An id that is missing from audioGroups, for example one from an older list, is ignored.
        val (group, index) = audioGroups[track.id] ?: return
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
            .build()
        audioTrackSelected = true
        val label = LanguageTrackHelper.formatTrackLabel(track.language, track.name)
        savedAudioSelection = TrackSelectionState.SavedTrackSelection(track.id, label, System.currentTimeMillis(), false)
        // The choice is stored per URL only for non-live items; for live streams it lives only in
        // memory.
        if (!isLive) streamUrl?.let { playbackPositionManager.saveAudioSelection(track.id, it, label) }
    }

    /** The "Off" entry (id -1) turns subtitles off, stored as -2 like the LibVLC player does. */
    fun selectSubtitleTrack(track: TrackInfo) {
        val p = player ?: return
        subtitleTrackSelected = true
        val builder = p.trackSelectionParameters.buildUpon()
        if (track.id == TrackInfo.TRACK_DISABLED) {
            // Overrides are cleared along with the disable, so turning text back on later does not
            // silently bring back the old pick.
            p.trackSelectionParameters = builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            savedSubtitleSelection = TrackSelectionState.SavedTrackSelection(-2, null, System.currentTimeMillis(), true)
            if (!isLive) streamUrl?.let { playbackPositionManager.saveSubtitleSelection(-2, it, null) }
            return
        }
        val (group, index) = subtitleGroups[track.id] ?: return
        p.trackSelectionParameters = builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
            .build()
        val label = LanguageTrackHelper.formatTrackLabel(track.language, track.name)
        savedSubtitleSelection = TrackSelectionState.SavedTrackSelection(track.id, label, System.currentTimeMillis(), false)
        if (!isLive) streamUrl?.let { playbackPositionManager.saveSubtitleSelection(track.id, it, label) }
    }

    /** Shows the cues late by the subtitle delay; a delay of 0 or less shows them at once. */
    private fun showCues(cueGroup: CueGroup) {
        val renderer = subtitleRenderer ?: return
        // Any pending delayed cues are dropped first, so at most one delayed task waits at a time.
        renderer.pendingTask?.let { renderer.handler.removeCallbacks(it) }
        renderer.pendingTask = null
        if (subtitleSyncMs > 0) {
            val task = Runnable { renderer.subtitleView.setCues(cueGroup.cues) }
            renderer.pendingTask = task
            renderer.handler.postDelayed(task, subtitleSyncMs.toLong())
        } else {
            renderer.subtitleView.setCues(cueGroup.cues)
        }
    }

    fun showCategory(type: TrackType) {
        trackType = type
        audioCategoryView?.isSelected = type == TrackType.AUDIO
        subtitleCategoryView?.isSelected = type == TrackType.SUBTITLE
        refreshTrackMenu()
    }

    /**
     * While trackType is null, which is the case until a category is shown, the adapter is left
     * untouched.
     */
    fun refreshTrackMenu() {
        when (trackType) {
            TrackType.AUDIO -> trackAdapter?.c(audioTracks)
            TrackType.SUBTITLE -> trackAdapter?.c(subtitleTracks)
            else -> {}
        }
    }

    fun hideTrackMenu() {
        trackMenuVisible = false
        backCallback.isEnabled = false
        trackSelectionOverlay?.visibility = View.GONE
        audioCategoryView?.isSelected = false
        subtitleCategoryView?.isSelected = false
    }

    /** True while the track menu is open: back then closes the menu, not the player. */
    override fun isReady(): Boolean = trackMenuVisible

    fun adjustSubtitleSync(deltaMs: Int) {
        // Clamped and saved on every step: 4800 plus 500 gives 5000.
        subtitleSyncMs = (subtitleSyncMs + deltaMs).coerceIn(-5000, 5000)
        settingsPreferences.setSubtitleSyncDelayMs(subtitleSyncMs)
        updateSubtitleSyncLabel()
    }

    fun updateSubtitleSyncLabel() {
        subtitleSyncLabel?.text = getString(R.string.player_sync_value, getString(R.string.player_subtitle_sync), subtitleSyncMs)
        // Opening the menu refreshes this label, so back follows the menu from here.
        backCallback.isEnabled = trackMenuVisible
    }

    fun seekForward(seconds: Int, showIndicator: Boolean) = seekBy(seconds, showIndicator)

    fun seekBackward(seconds: Int, showIndicator: Boolean) = seekBy(-seconds, showIndicator)

    /** Taps within [SEEK_CHAIN_MS] of each other step on from the last target, not the player's position. */
    private fun seekBy(seconds: Int, showIndicator: Boolean) {
        val p = player ?: return
        val now = System.currentTimeMillis()
        // Chaining works like this: at 60 s, two +10 taps within a second target 70 s and then 80
        // s, even if the player still reports 60 s.
        val base = if (pendingSeekMs >= 0 && now - seekTimestampMs < SEEK_CHAIN_MS) pendingSeekMs else p.currentPosition
        val duration = p.duration
        var target = (base + seconds * 1000L).coerceAtLeast(0L)
        // The target is capped at the duration only when the duration is known; with an unknown
        // duration, only the floor of 0 applies.
        if (duration != C.TIME_UNSET && duration > 0) target = target.coerceAtMost(duration)
        p.seekTo(target)
        pendingSeekMs = target
        seekTimestampMs = now
        loadingController?.let { mainHandler.post(ControlsTouchTask(it, 0)) }
        if (showIndicator) {
            // Steps of +10 and then -10 show "+0s". The indicator hides 1 s after the last seek,
            // because each seek restarts that timer.
            seekAccumulator += seconds
            seekIndicator?.text = (if (seekAccumulator >= 0) "+" else "") + seekAccumulator + "s"
            seekIndicator?.visibility = View.VISIBLE
            mainHandler.removeCallbacks(hideSeekIndicatorTask)
            mainHandler.postDelayed(hideSeekIndicatorTask, 1000L)
        }
        updateProgress()
        // Restarts the auto-hide countdown so the controls stay up while the user is seeking.
        if (controlsVisible) scheduleControlsHide()
    }

    fun zapChannel(direction: Int) {
        if (!isLive || channelCmds.isEmpty()) return
        val from = currentChannelIndex
        // The index wraps around. With 10 channels, going from index 9 by +1 gives 0. From
        // NO_INDEX the count starts at 0, so +1 gives 1 and -1 gives 9.
        val target = Math.floorMod((if (from < 0) 0 else from) + direction, channelCmds.size)
        val name = channelNames.getOrNull(target) ?: streamTitle ?: "Live TV"
        playbackTitle?.text = name
        showStatus(name)
        // The switch runs in the view's lifecycle scope, so it is cancelled if the view is
        // destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            switchChannel(from, channelCmds[target], target, name)
        }
    }

    /** A live stream that stalls or fails is reloaded twice, then handed to the other engine. */
    fun onLiveStreamError(reason: String) {
        val p = player ?: return
        mainHandler.removeCallbacks(playStartWatchdog)
        val url = streamUrl ?: return
        // With MAX_LIVE_RETRIES at 2, the first two errors reload the stream and the third falls
        // back to the other engine.
        if (liveRetryCount < MAX_LIVE_RETRIES) {
            liveRetryCount++
            AppLogger.instance.warning("ExoPlayerPlaybackFragment: live error ($reason), retry $liveRetryCount")
            // Cleared so that the next READY runs onReady again, which re-arms the watchdog and
            // resets the retry count.
            readyHandled = false
            p.setMediaItem(buildMediaItem(url))
            p.prepare()
            p.play()
        } else {
            fallBackToOtherEngine()
        }
    }

    private fun fallBackToOtherEngine() {
        // Without a PlayerMenuHost or a URL the activity simply finishes; otherwise the position
        // is saved before the host gets the URL, title and subtitles.
        val host = activity as? PlayerMenuHost
        val url = streamUrl
        if (host == null || url == null) {
            activity?.finish()
            return
        }
        savePosition()
        host.showTracks(url, streamTitle ?: "Video", subtitleFiles)
    }

    /** At 90 % or more the item counts as watched; earlier ends keep the position (as in PlaybackEndTask). */
    private fun onPlaybackEnded() {
        if (isLive) {
            onLiveStreamError("ended")
            return
        }
        val p = player ?: return
        val duration = p.duration
        val position = p.currentPosition
        val host = activity as? PlayerMenuHost
        // The check is position times 100 divided by duration. With a 100 min item, ending at 92
        // min clears the saved position, while ending at 80 min saves it.
        if (duration > 0 && position * 100 / duration >= 90) {
            streamUrl?.let { playbackPositionManager.clearVideo(it) }
            if (host == null) activity?.finish()
            else if (host.isTrackMenuVisible() && host.canSeekForward()) host.seekForward()
            else host.hideTrackMenu()
        } else {
            // An unknown duration is stored as 0.
            streamUrl?.let { playbackPositionManager.savePosition(it, position, if (duration == C.TIME_UNSET) 0L else duration, streamTitle) }
            if (host == null) activity?.finish()
            else if (duration >= 120_000L) host.dismissMenu()
            else host.hideTrackMenu()
        }
    }

    private fun savePosition() {
        val p = player ?: return
        val url = streamUrl ?: return
        // Live streams and ended items are never saved, so onPause after the end cannot write back
        // a position that onPlaybackEnded cleared.
        if (isLive || p.playbackState == Player.STATE_ENDED) return
        val duration = p.duration
        playbackPositionManager.savePosition(url, p.currentPosition, if (duration == C.TIME_UNSET) 0L else duration, streamTitle)
    }

    fun updatePlayPauseIcons() {
        playPauseButton?.setImageResource(if (isPlaying) R.drawable.ic_baseline_pause_24 else R.drawable.ic_baseline_play_arrow_24)
    }

    private fun updateProgress() {
        val p = player ?: return
        val duration = p.duration
        val position = p.currentPosition
        // While the user holds the seek bar, its progress and the time text are left to the drag.
        // The bar runs from 0 to 1000, so 30 min of a 120 min item gives 250.
        if (seekBar?.isPressed != true) {
            currentTimeView?.text = formatTime(position)
            seekBar?.progress = if (duration > 0) (position * 1000 / duration).toInt() else 0
        }
        durationView?.text = if (duration > 0) formatTime(duration) else "--:--"
    }

    fun showControls() {
        controlsVisible = true
        // Cancels a fade-out that hideControls may have started, so the controls do not vanish
        // right after being shown.
        controlsView?.clearAnimation()
        controlsView?.visibility = View.VISIBLE
        updateProgress()
        scheduleControlsHide()
    }

    fun hideControls() {
        controlsVisible = false
        mainHandler.removeCallbacks(hideControlsTask)
        val controls = controlsView ?: return
        // Controls that are already hidden get no fade.
        if (controls.visibility != View.VISIBLE) return
        val fade = AlphaAnimation(1f, 0f).apply { duration = 250L }
        fade.setAnimationListener(FadeOutListener(this, controls))
        controls.startAnimation(fade)
    }

    fun scheduleControlsHide() {
        mainHandler.removeCallbacks(hideControlsTask)
        // Auto-hide is armed only while playing with the track menu closed; when paused, or with
        // the menu open, the controls stay up.
        if (isPlaying && !trackMenuVisible) mainHandler.postDelayed(hideControlsTask, CONTROLS_TIMEOUT_MS)
    }

    fun showSubtitleInfo(text: String) {
        subtitleOverlay?.text = text
        subtitleOverlay?.visibility = View.VISIBLE
        mainHandler.removeCallbacks(hideStatusTask)
        // The text hides 2 s after the last call, because every call restarts the timer.
        mainHandler.postDelayed(hideStatusTask, 2000L)
    }

    fun showStatus(text: String) = showSubtitleInfo(text)

    fun getHostActivity(): FragmentActivity? = activity

    // GestureController.Listener

    override fun onSingleTap() {
        if (controlsVisible) hideControls() else showControls()
    }

    override fun onDoubleTap(forward: Boolean) {
        // Double-tap seeking is off for live streams.
        if (isLive) return
        if (forward) seekForward(10, true) else seekBackward(10, true)
    }

    override fun onSeekDrag(seconds: Int) {
        if (!isLive) seekBy(seconds, true)
    }

    override fun onBrightnessChange(delta: Float) {
        // When there is no activity or window, or no result comes back, nothing is shown.
        val percent = activity?.window?.stepBrightness(delta) ?: return
        brightnessIndicator?.text = "☀ $percent%"
        brightnessIndicator?.visibility = View.VISIBLE
        mainHandler.removeCallbacks(hideBrightnessTask)
        mainHandler.postDelayed(hideBrightnessTask, 1000L)
    }

    override fun onVolumeChange(delta: Float) {
        val audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The indicator shows the new level over the stream's maximum, for example "7/15".
        volumeLevel = audioManager.stepMusicVolume(volumeLevel, delta)
        volumeIndicator?.text = "🔊 ${volumeLevel.toInt()}/${audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}"
        volumeIndicator?.visibility = View.VISIBLE
        mainHandler.removeCallbacks(hideVolumeTask)
        mainHandler.postDelayed(hideVolumeTask, 1000L)
    }

    override fun onResume() {
        super.onResume()
        // Added here, after the activity's own back handler (added when it starts), so the menu's comes first.
        backCallback.remove()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        // Resumes only playback that onPause stopped.
        if (pausedByLifecycle) {
            pausedByLifecycle = false
            player?.play()
        }
    }

    override fun onPause() {
        // The position is saved before pausing, while it is still the current playback point.
        savePosition()
        val p = player
        if (p != null && p.isPlaying) {
            p.pause()
            pausedByLifecycle = true
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // Removing every posted task, the progress loop and the watchdog included, stops them from
        // touching views or the player after release.
        mainHandler.removeCallbacksAndMessages(null)
        loadingController?.let { ControlsHideTask(it, 0).run() }
        releasePlayer()
        rootView = null
        controlsView = null
        trackOptionsRecycler = null
        trackSelectionOverlay = null
        super.onDestroyView()
    }

    private fun releasePlayer() {
        val p = player ?: return
        // player is nulled first, so callbacks that run later find no player. The release job is
        // launched in its own Main scope, not tied to this fragment, so it still runs after the
        // view is gone.
        player = null
        p.removeListener(playerListener)
        audioFocus?.clear()
        @Suppress("UNCHECKED_CAST")
        val job = ReleasePlayerJob(p, subtitleRenderer, null) as suspend CoroutineScope.() -> kotlin.Unit
        CoroutineScope(Dispatchers.Main).launch(block = job)
        subtitleRenderer = null
    }

    companion object {
        @JvmField val `$r8$clinit` = 0
        /**
         * NO_INDEX marks a channel index that was not given. Taps less than 1 s apart chain seeks,
         * the controls hide after 4 s of playback, and a live stream is retried twice.
         */
        const val NO_INDEX = -1
        private const val SEEK_CHAIN_MS = 1000L
        private const val CONTROLS_TIMEOUT_MS = 4000L
        private const val MAX_LIVE_RETRIES = 2

        @JvmStatic
        fun formatTime(ms: Long): String = PlaybackPositionManager.formatTime(ms)

        /** Shows the decoder the player picked next to the title. */
        @JvmStatic
        fun updateVideoCodecLabel(fragment: ExoPlaybackFragment) {
            // Shows an empty label while no decoder has been recorded.
            fragment.codecLabelView?.text = fragment.decoderLabel.orEmpty()
        }
    }
}

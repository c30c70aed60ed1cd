/*
 * Hosts a LibVLC player for one stream or live channel and drives its overlays, track menu and
 * gestures. onViewCreated binds views and listeners, then posts the start; onDeferredTask calls
 * startPlayback, which builds the LibVLC instance and MediaPlayer once and hands each URL to
 * playMedia. LibVLC events come in through vlcListener, which records time, length and video size
 * directly and posts state changes as task objects that act back on the public fields. After the
 * first PLAYING of an item, tracks are read and saved audio and subtitle choices are restored.
 * Live streams retry with a growing delay and switch channels through the channel repository.
 * onDestroyView marks the fragment released, clears both handlers and frees the native objects on
 * a background scope.
 */
package app.playback

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.AudioFocusManager
import app.session.LanguageTrackHelper
import app.session.PlaybackPositionManager
import app.session.PlaybackProfiles
import app.session.SettingsPreferences
import app.session.TrackSelectionState
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.AspectRatioMode
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.TrackInfo
import com.elrenix.mobile.data.models.TrackType
import com.elrenix.mobile.ui.playback.PlaybackActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLogger
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import java.io.File

/**
 * Full-screen player on LibVLC, chosen by the `playback_engine` preference or as the fallback
 * when ExoPlayer fails. It takes the same arguments as [ExoPlaybackFragment]. LibVLC events are
 * turned into the posted tasks of this package (PlaybackTask, PlaybackEndTask, PlaybackStopTask,
 * DelayedActionRunnable, ActionRunnable), which act on its public fields.
 */
class LibVlcPlaybackFragment : Fragment(), PlayerStateProbe, GestureController.Listener {

    /**
     * setPlayerState turns these states into the buffering text, the live status panel and the
     * live stall watchdog.
     */
    enum class PlayerState { OPENING, CONNECTING, BUFFERING, PLAYING, FAILED }

    @JvmField var libVlc: LibVLC? = null
    @JvmField var mediaPlayer: MediaPlayer? = null
    @JvmField var media: Media? = null

    // Stream and live channel state; isLive and isLiveTv are the same flag under the two names
    // the tasks read.
    @JvmField var streamUrl: String? = null
    @JvmField var videoUrl: String? = null
    @JvmField var streamTitle: String? = null
    @JvmField var isLive = false
    @JvmField var isLiveTv = false
    @JvmField var channelIds: ArrayList<String> = ArrayList()
    @JvmField var channelCmds: List<String> = emptyList()
    @JvmField var channelNames: List<String> = emptyList()
    @JvmField var channelIndex = -1
    private var showControlsOnStart = false

    /**
     * Starts at OPENING; the listener's tasks and scheduleRetry move it on through setPlayerState.
     */
    @JvmField var playerState = PlayerState.OPENING
    /**
     * Number of live retries since playback last advanced; a TimeChanged event puts it back to 0
     * and changeChannel resets it too.
     */
    @JvmField var retryCount = 0
    /**
     * Cleared by playMedia for every new item; track events are ignored until it is set.
     */
    @JvmField var playbackStarted = false
    /**
     * onDestroyView sets it; onDeferredTask, startPlayback and progressUpdater check it so nothing
     * starts or reposts after the view is gone.
     */
    @JvmField var released = false
    /**
     * Read by progressUpdater, restartHideTimer and updatePlayPauseIcons; stopPlayback clears it.
     */
    @JvmField var isPlaying = false

    @JvmField val uiHandler = Handler(Looper.getMainLooper())
    @JvmField val seekHandler = Handler(Looper.getMainLooper())
    /**
     * setPlayerState posts it 5 s after a live PLAYING; scheduleRetry and stopPlayback cancel it.
     * lastTimeChangedAt is stamped on every TimeChanged event and on each live PLAYING.
     */
    @JvmField val stallWatchdog: Runnable = PlaybackStopTask(this, 1)
    @JvmField var lastTimeChangedAt = 0L
    @JvmField val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            updateProgress()
            // Reposts itself every 500 ms, so the loop ends by itself once playback pauses or the
            // fragment is released.
            if (isPlaying && !released) uiHandler.postDelayed(this, 500L)
        }
    }
    /**
     * showSeekIndicator posts this on seekHandler so the time label and seek bar follow each seek
     * step.
     */
    @JvmField val seekRunnable = Runnable { updateProgress() }
    /**
     * Each delayed task is kept in one field so removeCallbacks can cancel that same instance
     * before reposting; a second showMessage, for example, restarts the 2.5 s hide timer instead
     * of adding another one.
     */
    private val retryTask: Runnable = PlaybackTask(this, 1)
    private val hideSeekIndicatorTask: Runnable = PlaybackStopTask(this, 0)
    private val hideInfoTask: Runnable = DelayedActionRunnable(this, 0)
    private val hideSeekOverlayTask: Runnable = DelayedActionRunnable(this, 1)
    private val hideHintTask: Runnable = PlaybackEndTask(this, 0)
    private val hideControlsTask = Runnable { hideControls() }

    // Views, null until onViewCreated and after onDestroyView.
    @JvmField var surfaceView: SurfaceView? = null
    /**
     * Views start out null and are read with ?. throughout, so UI calls made after onDestroyView
     * do nothing.
     */
    @JvmField var controlsView: View? = null
    @JvmField var playPauseButton: View? = null
    @JvmField var titleView: TextView? = null
    @JvmField var codecLabelView: TextView? = null
    @JvmField var timeLabel: TextView? = null
    @JvmField var durationLabel: TextView? = null
    @JvmField var seekBar: SeekBar? = null
    @JvmField var infoOverlay: TextView? = null
    @JvmField var seekOverlay: TextView? = null
    @JvmField var hintOverlay: TextView? = null
    @JvmField var seekIndicator: TextView? = null
    /**
     * Running total shown by showSeekIndicator while seek steps are accumulated.
     */
    @JvmField var seekAccumulatedSeconds = 0
    @JvmField var bufferingText: TextView? = null
    @JvmField var liveStatusView: View? = null
    @JvmField var liveStatusText: TextView? = null
    @JvmField var liveRetryButton: View? = null
    @JvmField var brightnessIndicator: TextView? = null
    @JvmField var volumeIndicator: TextView? = null

    // Track menu: trackPanel is the whole menu, trackMenu and trackMenuOverlay its track list.
    @JvmField var trackPanel: View? = null
    @JvmField var trackMenu: RecyclerView? = null
    @JvmField var trackMenuOverlay: View? = null
    @JvmField var syncCategoryView: View? = null
    @JvmField var audioCategoryView: TextView? = null
    @JvmField var subtitleCategoryView: TextView? = null
    @JvmField var audioOption: View? = null
    @JvmField var subtitleOption: View? = null
    @JvmField var audioSyncLabel: TextView? = null
    @JvmField var subtitleSyncLabel: TextView? = null
    @JvmField var currentCategory: TrackType? = null
    @JvmField var trackMenuVisible = false
    @JvmField var audioTracks: List<TrackInfo> = emptyList()
    @JvmField var subtitleTracks: List<TrackInfo> = emptyList()
    @JvmField var trackAdapter: TrackAdapter? = null

    // Track choices and external subtitles. trackList holds the subtitle files handed on when
    // playback moves to the other engine.
    @JvmField var selectedAudio: TrackSelectionState.SavedTrackSelection? = null
    @JvmField var selectedSubtitle: TrackSelectionState.SavedTrackSelection? = null
    @JvmField var audioTrackSelected = false
    @JvmField var subtitleTrackSelected = false
    @JvmField var subtitleTrackId = -1
    @JvmField var externalSubtitles: List<SubtitleFile> = emptyList()
    @JvmField var trackList: List<SubtitleFile> = emptyList()
    @JvmField val loadedSubtitles: MutableList<String> = ArrayList()
    /**
     * playMedia raises requestCounter and copies it here, so every item loaded gets a new number;
     * startSubtitleDownload passes a request id on to the download.
     */
    @JvmField var subtitleRequestId = 0
    @JvmField var requestCounter = 0

    lateinit var settingsPreferences: SettingsPreferences
    lateinit var playbackPositionManager: PlaybackPositionManager
    @JvmField var selectedProfile: PlaybackProfiles.Profile? = null
    @JvmField var audioDelayMs = 0
    @JvmField var subtitleDelayMs = 0
    @JvmField var audioSyncDelayMs = 0
    @JvmField var subtitleSyncDelayMs = 0

    // Positions and seeking. Each seek control chains its taps on its own pair of fields.
    @JvmField var lastPositionMs = 0L
    @JvmField var lastDurationMs = 0L
    /**
     * Read from the position store once per start in startPlayback, for on-demand items with
     * resume enabled.
     */
    @JvmField var resumePositionMs = 0L
    @JvmField var resumeHandled = false
    @JvmField var pendingSeekTarget = -1L
    @JvmField var lastSeekAt = 0L
    @JvmField var seekCoalesceWindowMs = 1000L
    @JvmField var pendingSeekMs = -1L
    @JvmField var lastSeekTimeMs = 0L
    @JvmField var seekDebounceMs = 1000L
    @JvmField var seekTargetMs = -1L
    @JvmField var lastSeekMillis = 0L

    @JvmField var aspectWidth = 0
    @JvmField var aspectHeight = 0
    @JvmField var aspectRatioMode: AspectRatioMode = AspectRatioMode.FIT
    @JvmField var aspectRatioText: TextView? = null

    @JvmField var autoHideControls = true
    @JvmField var controlsVisible = false
    @JvmField var showControlsPending = false
    @JvmField var pendingPlaybackStart = false
    @JvmField var endedPrematurely = false

    private var audioFocus: AudioFocusManager? = null
    /**
     * Holds -1 until the first volume drag; after that it keeps the level returned by
     * stepMusicVolume so the next step builds on it.
     */
    private var volumeLevel = -1f

    /**
     * Created disabled; it is enabled only while the track menu is open, so back closes the menu
     * instead of the player.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = hideTrackMenu()
    }

    /**
     * Runs on every LibVLC event. Playback state changes are posted to uiHandler as task objects,
     * while time, length, video size and track changes are written or handled directly in the
     * callback.
     */
    private val vlcListener = MediaPlayer.EventListener { event ->
        when (event.type) {
            MediaPlayer.Event.Opening -> uiHandler.post(PlaybackEndTask(this, 1))
            // The buffering value is truncated to an Int before it is posted, so 42.7 becomes 42.
            MediaPlayer.Event.Buffering -> uiHandler.post(app.activation.ActionRunnable(event.buffering.toInt(), 1, this))
            MediaPlayer.Event.Playing -> uiHandler.post(PlaybackTask(this, 2))
            MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped -> uiHandler.post(PlaybackStopTask(this, 2))
            MediaPlayer.Event.EndReached -> uiHandler.post(PlaybackEndTask(this, 2))
            MediaPlayer.Event.EncounteredError -> {
                AppLogger.instance.warning("LibVlcPlaybackFragment: EncounteredError for $streamTitle")
                // On live TV an error starts the retry chain; otherwise DelayedActionRunnable kind
                // 2 is posted, the same task scheduleRetry posts once retries run out.
                if (isLiveTv) scheduleRetry() else uiHandler.post(DelayedActionRunnable(this, 2))
            }
            MediaPlayer.Event.TimeChanged -> {
                lastTimeChangedAt = SystemClock.uptimeMillis()
                lastPositionMs = event.timeChanged
                // Once the time advances the stream is working again, so a later error starts the
                // back-off from 1 s once more.
                retryCount = 0
            }
            MediaPlayer.Event.LengthChanged -> lastDurationMs = event.lengthChanged
            MediaPlayer.Event.Vout -> readVideoSize()
            // Track events that arrive before the first PLAYING are ignored; onPlaybackStarted
            // reads the tracks at that point.
            MediaPlayer.Event.ESAdded, MediaPlayer.Event.ESDeleted -> if (playbackStarted) updateTrackMenus()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every getter below returns its default; a null stream_url makes
        // onDeferredTask finish the activity.
        val args = arguments ?: Bundle()
        streamUrl = args.getString("stream_url")
        streamTitle = args.getString("stream_title")
        showControlsOnStart = args.getBoolean("show_controls_on_start", false)
        isLive = args.getBoolean("is_live", false)
        isLiveTv = isLive
        // A missing subtitle_files value, or one of another type, becomes an empty list through
        // the safe cast and orEmpty.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        externalSubtitles = (args.getSerializable("subtitle_files") as? ArrayList<SubtitleFile>).orEmpty()
        trackList = externalSubtitles
        channelIds = args.getStringArrayList("channel_ids") ?: ArrayList()
        channelCmds = args.getStringArrayList("channel_cmds").orEmpty()
        channelNames = args.getStringArrayList("channel_names").orEmpty()
        // -1 means no channel was passed; changeChannel then counts from 0.
        channelIndex = args.getInt("current_channel_index", -1)
        settingsPreferences = SettingsPreferences(requireContext())
        playbackPositionManager = PlaybackPositionManager(requireContext())
        // Chosen once here; startPlayback only selects again if this is still null.
        selectedProfile = PlaybackProfiles.select(settingsPreferences, isLive)
        val pauseAction = PausePlayerAction(this)
        val resumeAction = ResumePlaybackAction(this)
        // Losing audio focus invokes PausePlayerAction and regaining it invokes
        // ResumePlaybackAction, both built on this fragment.
        audioFocus = AudioFocusManager(requireContext(), { pauseAction.invoke() }, { resumeAction.invoke() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vlc_playback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        surfaceView = view.findViewById(R.id.player_surface)
        controlsView = view.findViewById(R.id.player_controls)
        playPauseButton = view.findViewById(R.id.btn_play_pause)
        titleView = view.findViewById(R.id.player_title)
        codecLabelView = view.findViewById(R.id.player_codec_label)
        timeLabel = view.findViewById(R.id.player_current_time)
        durationLabel = view.findViewById(R.id.player_duration)
        seekBar = view.findViewById(R.id.player_seek_bar)
        infoOverlay = view.findViewById(R.id.player_status_text)
        seekOverlay = view.findViewById(R.id.player_seek_overlay)
        hintOverlay = view.findViewById(R.id.player_hint)
        seekIndicator = view.findViewById(R.id.player_seek_indicator)
        bufferingText = view.findViewById(R.id.player_buffering_text)
        liveStatusView = view.findViewById(R.id.player_live_status)
        liveStatusText = view.findViewById(R.id.player_live_status_text)
        liveRetryButton = view.findViewById(R.id.btn_live_retry)
        brightnessIndicator = view.findViewById(R.id.player_brightness_indicator)
        volumeIndicator = view.findViewById(R.id.player_volume_indicator)
        aspectRatioText = view.findViewById(R.id.btn_aspect_ratio)
        trackPanel = view.findViewById(R.id.track_menu_overlay)
        trackMenu = view.findViewById(R.id.track_options_list)
        // Both names point to the same RecyclerView, and the option fields below are the category
        // views themselves, so highlighting an option marks its category view.
        trackMenuOverlay = trackMenu
        syncCategoryView = view.findViewById(R.id.track_category_sync)
        audioCategoryView = view.findViewById(R.id.track_category_audio)
        subtitleCategoryView = view.findViewById(R.id.track_category_subtitle)
        audioOption = audioCategoryView
        subtitleOption = subtitleCategoryView
        audioSyncLabel = view.findViewById(R.id.audio_sync_label)
        subtitleSyncLabel = view.findViewById(R.id.subtitle_sync_label)

        titleView?.text = streamTitle
        aspectRatioText?.text = getString(aspectRatioMode.displayNameResId)
        trackAdapter = TrackAdapter { selectTrack(it) }
        trackMenu?.layoutManager = LinearLayoutManager(requireContext())
        trackMenu?.adapter = trackAdapter
        bindControls(view)
        // The saved sync delays feed the labels here; adjustAudioSync and adjustSubtitleSync apply
        // them to the player when they change.
        audioSyncDelayMs = settingsPreferences.audioSyncDelayMs
        subtitleSyncDelayMs = settingsPreferences.subtitleSyncDelayMs
        updateAudioSyncLabel()
        updateSubtitleSyncLabel()

        // onDeferredTask uses this flag to show the controls just before playback starts.
        if (showControlsOnStart) showControlsPending = true
        // Started once the view is attached, so the surface has its size.
        uiHandler.post(PlaybackTask(this, 0))
    }

    private fun bindControls(view: View) {
        // Each listener class gets this fragment and a kind number, and that class decides which
        // action a kind performs.
        view.findViewById<View>(R.id.btn_play_pause).setOnClickListener(PlaybackClickListener(this, 3))
        view.findViewById<View>(R.id.btn_channel_prev).setOnClickListener(PlaybackClickListener(this, 4))
        view.findViewById<View>(R.id.track_category_subtitle).setOnClickListener(PlaybackClickListener(this, 1))
        view.findViewById<View>(R.id.track_category_sync).setOnClickListener(PlaybackClickListener(this, 2))
        view.findViewById<View>(R.id.track_menu_overlay).setOnClickListener(PlaybackClickListener(this, 0))
        view.findViewById<View>(R.id.btn_track_menu_close).setOnClickListener(PlaybackClickListener(this, 0))
        view.findViewById<View>(R.id.track_category_audio).setOnClickListener(PlayerControlClickListener(this, 0))
        view.findViewById<View>(R.id.btn_audio_sync_plus).setOnClickListener(PlayerControlClickListener(this, 1))
        view.findViewById<View>(R.id.btn_seek_back).setOnClickListener(PlayerControlClickListener(this, 2))
        view.findViewById<View>(R.id.btn_channel_next).setOnClickListener(PlayerControlClickListener(this, 3))
        view.findViewById<View>(R.id.btn_live_retry).setOnClickListener(SeekAspectClickListener(this, 0))
        view.findViewById<View>(R.id.btn_prev_episode).setOnClickListener(SeekAspectClickListener(this, 1))
        view.findViewById<View>(R.id.btn_subtitle_sync_minus).setOnClickListener(SeekAspectClickListener(this, 3))
        view.findViewById<View>(R.id.btn_seek_forward).setOnClickListener(SeekAspectClickListener(this, 4))
        view.findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(SeekAspectClickListener(this, 5))
        view.findViewById<View>(R.id.btn_player_back).setOnClickListener(TrackMenuClickListener(this, 0))
        view.findViewById<View>(R.id.btn_next_episode).setOnClickListener(TrackMenuClickListener(this, 1))
        view.findViewById<View>(R.id.btn_audio_sync_minus).setOnClickListener(TrackMenuClickListener(this, 2))
        view.findViewById<View>(R.id.btn_subtitle_sync_plus).setOnClickListener(TrackMenuClickListener(this, 3))
        view.findViewById<View>(R.id.btn_tracks).setOnClickListener(TrackMenuClickListener(this, 4))
        // Taps inside the panel are consumed here, so they do not reach the overlay behind it,
        // whose listener is the same kind 0 as the close button.
        view.findViewById<View>(R.id.track_menu_panel).setOnClickListener(NoOpClickListener())
        seekBar?.setOnSeekBarChangeListener(SeekBarChangeListener(this))
        // Touches on the gesture layer reach a GestureController through GestureTouchListener, and
        // the controller reports taps and drags back to this fragment as its Listener.
        view.findViewById<View>(R.id.player_gesture_layer)
            .setOnTouchListener(GestureTouchListener(GestureController(requireContext(), this)))

        showControlsFor(view, isLive, channelCmds.size, activity as? PlayerMenuHost)
    }

    /** The posted start (PlaybackTask kind 0). */
    fun onDeferredTask() {
        // A second posted start, or one after release, is ignored because the player already
        // exists or the fragment is gone.
        if (released || mediaPlayer != null) return
        val url = streamUrl
        if (url == null) {
            activity?.finish()
            return
        }
        if (showControlsPending) showControls()
        // The title shows until the first PLAYING hides it (PlaybackEndTask kind 0).
        hintOverlay?.text = streamTitle
        hintOverlay?.visibility = View.VISIBLE
        startPlayback(url)
    }

    /** Builds the LibVLC instance and player on first use, then plays [url]. */
    fun startPlayback(url: String) {
        if (released) return
        // Falls back to selecting a profile when onCreate left none.
        val profile = selectedProfile ?: PlaybackProfiles.select(settingsPreferences, isLive)
        val player = mediaPlayer ?: run {
            // The player is built only on the first call; later calls reuse it and only load new
            // media.
            val options = arrayListOf(
                "--network-caching=${profile.networkCachingMs}",
                "--live-caching=${profile.networkCachingMs}",
                "--clock-jitter=0",
                // The subtitle size (VLC's relative size: 16 is normal, smaller is larger), colour and background from settings.
                "--freetype-rel-fontsize=${16 * 100 / settingsPreferences.subtitleSize}",
                "--freetype-color=${settingsPreferences.subtitleColorArgb and 0xFFFFFF}",
                "--freetype-background-color=${settingsPreferences.subtitleBackgroundArgb and 0xFFFFFF}",
                "--freetype-background-opacity=${settingsPreferences.subtitleBackgroundAlpha}",
            )
            // With software decoding in the profile, decoding is forced through avcodec.
            if (profile.softwareDecoding) options += "--codec=avcodec,all"
            // The application context is used because the instance is freed on a background scope
            // after the view is destroyed.
            val vlc = LibVLC(requireContext().applicationContext, options)
            libVlc = vlc
            MediaPlayer(vlc).also { created ->
                mediaPlayer = created
                created.setEventListener(vlcListener)
                val vout = created.vlcVout
                surfaceView?.let { surface ->
                    vout.setVideoView(surface)
                    // The window size is set only when the surface has been laid out; a surface
                    // with 0 width or height is left to LibVLC.
                    if (surface.width > 0 && surface.height > 0) vout.setWindowSize(surface.width, surface.height)
                }
                vout.attachViews()
            }
        }
        // Live streams never resume, and resumeHandled stops the saved position from being read
        // again.
        if (!isLive && !resumeHandled && settingsPreferences.isResumePlayback) {
            resumePositionMs = playbackPositionManager.getPosition(url)
        }
        if (!isLive) {
            selectedAudio = playbackPositionManager.getAudioSelection(url)
            selectedSubtitle = playbackPositionManager.getSubtitleSelection(url)
        }
        // CONNECTING shows the buffering text until the listener reports progress.
        setPlayerState(PlayerState.CONNECTING)
        playMedia(player, url)
        audioFocus?.requestFocus()
    }

    /** Swaps the media of the running player, for a retry or a live channel change. */
    fun switchMediaUrl(url: String) {
        val player = mediaPlayer
        if (player == null) {
            startPlayback(url)
            return
        }
        // The running item is stopped before playMedia loads the new one.
        player.stop()
        playMedia(player, url)
    }

    private fun playMedia(player: MediaPlayer, url: String) {
        val old = media
        val next = Media(libVlc, Uri.parse(url))
        // Each media also gets the profile's network caching as a per-item option.
        selectedProfile?.let { next.addOption(":network-caching=${it.networkCachingMs}") }
        media = next
        videoUrl = url
        // The per-item flags are reset so the new item gets its own first PLAYING, its own track
        // restore and a new subtitle list.
        playbackStarted = false
        audioTrackSelected = false
        subtitleTrackSelected = false
        loadedSubtitles.clear()
        requestCounter++
        subtitleRequestId = requestCounter
        // The new media is set on the player before the old one is released, so the player never
        // holds a freed media.
        player.media = next
        old?.release()
        player.play()
    }

    /**
     * Also cancels the progress loop and the stall watchdog and turns keep-screen-on off, since
     * nothing is playing.
     */
    fun stopPlayback() {
        mediaPlayer?.stop()
        isPlaying = false
        setKeepScreenOn(false)
        uiHandler.removeCallbacks(progressUpdater)
        uiHandler.removeCallbacks(stallWatchdog)
        updatePlayPauseButton()
    }

    fun setPlayerState(state: PlayerState) {
        playerState = state
        if (DEBUG_LOGGING) AppLogger.instance.debug("LibVlcPlaybackFragment: state $state")
        // BUFFERING shows the text as well but keeps whichever message OPENING or CONNECTING set.
        val waiting = state == PlayerState.OPENING || state == PlayerState.CONNECTING || state == PlayerState.BUFFERING
        bufferingText?.visibility = if (waiting) View.VISIBLE else View.GONE
        when (state) {
            PlayerState.OPENING -> bufferingText?.setText(R.string.player_opening)
            PlayerState.CONNECTING -> bufferingText?.setText(R.string.player_connecting)
            else -> {}
        }
        liveStatusView?.visibility = if (state == PlayerState.FAILED) View.VISIBLE else View.GONE
        // The retry button works only for live TV; an on-demand failure shows the panel with the
        // button disabled.
        if (state == PlayerState.FAILED) liveRetryButton?.isEnabled = isLiveTv
        if (state == PlayerState.PLAYING && isLiveTv) {
            lastTimeChangedAt = SystemClock.uptimeMillis()
            // The watchdog is removed before it is posted, so repeated PLAYING events leave one
            // pending run, due 5 s after the latest.
            uiHandler.removeCallbacks(stallWatchdog)
            uiHandler.postDelayed(stallWatchdog, 5000L)
        }
    }

    /** Reconnects a dropped live stream with growing delays; after [MAX_RETRIES] it gives up. */
    fun scheduleRetry() {
        uiHandler.removeCallbacks(retryTask)
        uiHandler.removeCallbacks(stallWatchdog)
        // retryCount reaches MAX_RETRIES after five scheduled retries; the next error marks the
        // stream FAILED instead of retrying.
        if (retryCount >= MAX_RETRIES) {
            setPlayerState(PlayerState.FAILED)
            uiHandler.post(DelayedActionRunnable(this, 2))
            return
        }
        retryCount++
        setPlayerState(PlayerState.CONNECTING)
        // The delay doubles from 1 s and stops at 8 s: retries 1 to 5 wait 1000, 2000, 4000, 8000
        // and 8000 ms.
        uiHandler.postDelayed(retryTask, minOf(1000L shl (retryCount - 1), 8000L))
    }

    /** Once per item, on the first PLAYING (PlaybackTask): hide the hint and restore track choices. */
    fun onPlaybackStarted() {
        uiHandler.post(hideHintTask)
        setPlayerState(PlayerState.PLAYING)
        // Tracks are read first so restoreTrackChoices has lists to match against.
        refreshTracks()
        restoreTrackChoices()
    }

    private fun restoreTrackChoices() {
        val player = mediaPlayer ?: return
        val audio = selectedAudio
        if (!audioTrackSelected && audio != null) {
            // Audio is matched by its formatted label; without a match audioTrackSelected stays
            // false, so a later call can try again.
            audioTracks.firstOrNull { LanguageTrackHelper.formatTrackLabel(it.language, it.name) == audio.label }
                ?.let { player.setAudioTrack(it.id); audioTrackSelected = true }
        }
        val subtitle = selectedSubtitle
        if (!subtitleTrackSelected) {
            val pref = LanguageTrackHelper.subtitlePreference(settingsPreferences)
            // A saved Off wins, then a saved label, and only when nothing is saved does the
            // subtitle preference pick the first matching track.
            val track = when {
                subtitle != null && subtitle.isDisabled -> null
                subtitle != null -> subtitleTracks.firstOrNull { LanguageTrackHelper.formatTrackLabel(it.language, it.name) == subtitle.label }
                else -> subtitleTracks.firstOrNull { it.id != TrackInfo.TRACK_DISABLED && LanguageTrackHelper.matches(pref, it.language, it.name) }
            }
            if (track != null) {
                player.setSpuTrack(track.id)
                subtitleTrackId = track.id
                subtitleTrackSelected = true
            } else if (subtitle?.isDisabled == true || pref.mode == LanguageTrackHelper.PreferenceMode.OFF) {
                player.setSpuTrack(TrackInfo.TRACK_DISABLED)
                subtitleTrackId = -2
            }
        }
        // The lists are read again so their selected flags show the tracks just set.
        refreshTracks()
    }

    fun updateTrackMenus() {
        refreshTracks()
        refreshTrackMenu()
    }

    /** Reads the player's audio and subtitle tracks; the subtitle list keeps LibVLC's "Disable" entry as "Off". */
    fun refreshTracks() {
        val player = mediaPlayer ?: return
        val currentAudio = player.audioTrack
        val currentSpu = player.spuTrack
        // LibVLC's disabled entry is dropped from both lists; only the subtitle list gets it back,
        // as its own Off option.
        audioTracks = player.audioTracks.orEmpty().filter { it.id != TrackInfo.TRACK_DISABLED }.map {
            TrackInfo(it.id, it.name.orEmpty(), languageOf(it.name), it.id == currentAudio)
        }
        val spu = player.spuTracks.orEmpty().filter { it.id != TrackInfo.TRACK_DISABLED }.map {
            TrackInfo(it.id, it.name.orEmpty(), languageOf(it.name), it.id == currentSpu)
        }
        // Without any subtitle tracks there is no Off entry, so the list stays empty.
        subtitleTracks = if (spu.isEmpty()) emptyList()
        else listOf(TrackInfo.createOffOption(currentSpu == TrackInfo.TRACK_DISABLED)) + spu
    }

    /** LibVLC names tracks like "Track 1 - [English]"; the bracketed part is the language. */
    private fun languageOf(name: String?): String =
        name?.substringAfterLast('[', "")?.substringBefore(']').orEmpty()

    fun showTrackSelection(type: TrackType) = showCategory(type)

    fun showCategory(type: TrackType) {
        currentCategory = type
        audioCategoryView?.isSelected = type == TrackType.AUDIO
        subtitleCategoryView?.isSelected = type == TrackType.SUBTITLE
        refreshTrackMenu()
        // The back handler follows trackMenuVisible, which is not changed here.
        backCallback.isEnabled = trackMenuVisible
    }

    fun refreshTrackMenu() {
        when (currentCategory) {
            TrackType.AUDIO -> trackAdapter?.c(audioTracks)
            TrackType.SUBTITLE -> trackAdapter?.c(subtitleTracks)
            else -> {}
        }
    }

    fun hideTrackMenu() {
        trackMenuVisible = false
        backCallback.isEnabled = false
        trackPanel?.visibility = View.GONE
        audioCategoryView?.isSelected = false
        subtitleCategoryView?.isSelected = false
    }

    /** True while the track menu is open: back then closes the menu, not the player. */
    override fun isReady(): Boolean = trackMenuVisible

    fun highlightAudioOption(option: View?) {
        option?.isActivated = true
    }

    fun highlightSubtitleOption(option: View?) {
        option?.isActivated = true
    }

    /** Track choices are kept per stream for on-demand items only. */
    fun shouldPersistTrack(): Boolean = !isLiveTv

    fun applyAudioDelay(delayMs: Int) {
        // LibVLC takes the delay in microseconds, so 250 ms is passed as 250000.
        mediaPlayer?.setAudioDelay(delayMs * 1000L)
    }

    fun applySubtitleDelay(delayMs: Int) {
        mediaPlayer?.setSpuDelay(delayMs * 1000L)
    }

    /** Audio sync step of the track menu, kept within ±1000 ms and saved as the setting. */
    fun adjustAudioSync(deltaMs: Int) {
        // With 950 ms set, a +100 step is clamped to 1000, and the clamped value is also the one
        // saved.
        audioSyncDelayMs = (audioSyncDelayMs + deltaMs).coerceIn(-1000, 1000)
        audioDelayMs = audioSyncDelayMs
        applyAudioDelay(audioSyncDelayMs)
        settingsPreferences.setAudioSyncDelayMs(audioSyncDelayMs)
        updateAudioSyncLabel()
    }

    /** Subtitle sync step of the track menu, kept within ±5000 ms and saved as the setting. */
    fun adjustSubtitleSync(deltaMs: Int) {
        // With -4900 ms set, a -200 step is clamped to -5000 before it is applied and saved.
        subtitleSyncDelayMs = (subtitleSyncDelayMs + deltaMs).coerceIn(-5000, 5000)
        subtitleDelayMs = subtitleSyncDelayMs
        applySubtitleDelay(subtitleSyncDelayMs)
        settingsPreferences.setSubtitleSyncDelayMs(subtitleSyncDelayMs)
        updateSubtitleSyncLabel()
    }

    fun updateAudioSyncLabel() {
        audioSyncLabel?.text = getString(R.string.player_sync_value, getString(R.string.player_audio_sync), audioSyncDelayMs)
    }

    fun updateSubtitleSyncLabel() {
        subtitleSyncLabel?.text = getString(R.string.player_sync_value, getString(R.string.player_subtitle_sync), subtitleSyncDelayMs)
        // Opening the menu refreshes this label, so back follows the menu from here.
        backCallback.isEnabled = trackMenuVisible
    }

    /** Downloads the external subtitle files for the current item (PlaybackTask). */
    fun startSubtitleDownload(requestId: Int) {
        // Launched in the view's lifecycle scope, so the download is cancelled along with the
        // view.
        viewLifecycleOwner.lifecycleScope.launch { downloadAndLoadExternalSubtitles(requestId) }
    }

    fun applyExternalSubtitle(subtitle: SubtitleFile, path: String) {
        val player = mediaPlayer ?: return
        // The file is added as a subtitle slave without selecting it, and its path is recorded
        // only if addSlave reports success.
        if (player.addSlave(IMedia.Slave.Type.Subtitle, Uri.fromFile(File(path)), false)) {
            loadedSubtitles += path
            AppLogger.instance.info("LibVlcPlaybackFragment: Loaded subtitle ${subtitle.language}")
        }
    }

    /** After new subtitle tracks were added, the subtitle choice is made again. */
    fun resetSubtitleState() {
        subtitleTrackSelected = false
    }

    fun updateSubtitleUi() {
        refreshTracks()
        restoreTrackChoices()
        refreshTrackMenu()
    }

    fun changeChannel(direction: Int) {
        if (!isLiveTv || channelCmds.isEmpty()) return
        // floorMod wraps both ways: with 5 channels, index 0 and direction -1 give 4, and index 4
        // and direction +1 give 0.
        val target = Math.floorMod((if (channelIndex < 0) 0 else channelIndex) + direction, channelCmds.size)
        val name = channelNames.getOrNull(target) ?: "Live TV"
        // Without the repository nothing changes, not even the title.
        val repository = (activity?.application as? ShowBoxApplication)?.channelRepository ?: return
        titleView?.text = name
        showMessage(name)
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed lookup becomes null through getOrNull.
            val url = repository.getPlaybackLink(channelCmds[target]).getOrNull()
            if (url == null) {
                // On failure the title goes back to the current stream and the channel index is
                // left as it was.
                titleView?.text = streamTitle
                showMessage(getString(R.string.playback_error))
                return@launch
            }
            // The channel state changes only after a link was fetched; retries then start again
            // from 0 for the new stream.
            channelIndex = target
            retryCount = 0
            streamUrl = url
            streamTitle = name
            switchMediaUrl(url)
            (activity as? PlaybackActivity)?.commitLiveChannel(target, url, name)
        }
    }

    fun showMessage(text: String) {
        infoOverlay?.text = text
        infoOverlay?.visibility = View.VISIBLE
        uiHandler.removeCallbacks(hideInfoTask)
        // A new message restarts the 2.5 s hide timer, so the last message always stays up for the
        // full time.
        uiHandler.postDelayed(hideInfoTask, 2500L)
    }

    fun showSubtitleInfo(text: String) = showMessage(text)

    fun showSeekIndicator(seconds: Int, accumulate: Boolean) {
        // When accumulating, +10 then +10 shows "+20s"; a negative total gets its sign from the
        // number, as in "-10s".
        seekAccumulatedSeconds = if (accumulate) seekAccumulatedSeconds + seconds else seconds
        seekIndicator?.text = (if (seekAccumulatedSeconds >= 0) "+" else "") + seekAccumulatedSeconds + "s"
        seekIndicator?.visibility = View.VISIBLE
        uiHandler.removeCallbacks(hideSeekIndicatorTask)
        uiHandler.postDelayed(hideSeekIndicatorTask, 1000L)
        // The target overlay uses pendingSeekMs for forward steps when it is set and
        // pendingSeekTarget otherwise; it appears only when that value is 0 or more.
        val target = if (pendingSeekMs >= 0 && seconds > 0) pendingSeekMs else pendingSeekTarget
        if (target >= 0) {
            seekOverlay?.text = formatTime(target) + " / " + formatTime(lastDurationMs)
            seekOverlay?.visibility = View.VISIBLE
            uiHandler.removeCallbacks(hideSeekOverlayTask)
            uiHandler.postDelayed(hideSeekOverlayTask, 1500L)
        }
        seekHandler.post(seekRunnable)
    }

    fun showControls() {
        controlsVisible = true
        controlsView?.visibility = View.VISIBLE
        updateProgress()
        // The hide timer starts only while playing, so paused controls stay up.
        restartHideTimer()
    }

    fun hideControls() {
        controlsVisible = false
        uiHandler.removeCallbacks(hideControlsTask)
        controlsView?.visibility = View.GONE
    }

    fun restartHideTimer() {
        uiHandler.removeCallbacks(hideControlsTask)
        // Controls hide 4 s after the last restart, if auto-hide is on and playback is running.
        if (autoHideControls && isPlaying) uiHandler.postDelayed(hideControlsTask, 4000L)
    }

    /** [visible] shows or hides the controls; [keep] keeps them up without the hide timer. */
    fun updateControls(visible: Boolean, keep: Boolean) {
        if (!visible) {
            hideControls()
            return
        }
        showControls()
        // With keep, the hide timer that showControls just started is cancelled again.
        if (keep) uiHandler.removeCallbacks(hideControlsTask)
    }

    fun updatePlayPauseButton() = updatePlayPauseIcons()

    fun updatePlayPauseIcons() {
        (playPauseButton as? android.widget.ImageView)?.setImageResource(
            if (isPlaying) R.drawable.ic_baseline_pause_24 else R.drawable.ic_baseline_play_arrow_24
        )
    }

    fun updateProgress() {
        val player = mediaPlayer ?: return
        val length = player.length
        val time = player.time
        if (length > 0) lastDurationMs = length
        // The label and bar are left alone while the user holds the seek bar, so progress updates
        // do not fight the drag.
        if (seekBar?.isPressed != true) {
            timeLabel?.text = formatTime(time)
            // Progress is the position in thousandths of the length: 30000 ms of 120000 ms gives
            // 250.
            seekBar?.progress = if (length > 0) (time * 1000 / length).toInt() else 0
        }
        // A length of 0 or less, as with many live streams, shows "--:--".
        durationLabel?.text = if (length > 0) formatTime(length) else "--:--"
    }

    fun setKeepScreenOn(on: Boolean) {
        // Does nothing when the view is already gone.
        view?.keepScreenOn = on
    }

    /**
     * Saves the position of an on-demand item; [atEnd] uses the last reported time. Without
     * [force], a position in the first 5 s or past 90 % (watched, see PlaybackEndTask) is not saved.
     */
    fun savePlaybackPosition(force: Boolean, atEnd: Boolean) {
        val url = videoUrl ?: return
        if (isLiveTv) return
        val player = mediaPlayer
        // At the end, or without a player, the last TimeChanged position is used instead of asking
        // the player.
        val position = if (atEnd || player == null) lastPositionMs else player.time
        // Integer percent: 5400000 ms of a 6000000 ms item gives 90, so that position is skipped
        // unless forced, and so is 4000 ms.
        if (!force && (position < 5000L || (lastDurationMs > 0 && position * 100 / lastDurationMs >= 90))) return
        playbackPositionManager.savePosition(url, position, lastDurationMs, streamTitle)
    }

    private fun readVideoSize() {
        val current = media ?: return
        // The first video track with a positive width and height sets the aspect size; later
        // tracks are not read.
        for (i in 0 until current.trackCount) {
            val track = current.getTrack(i) as? IMedia.VideoTrack ?: continue
            if (track.width > 0 && track.height > 0) {
                aspectWidth = track.width
                aspectHeight = track.height
                return
            }
        }
    }

    // GestureController.Listener

    override fun onSingleTap() {
        if (controlsVisible) hideControls() else showControls()
    }

    override fun onDoubleTap(forward: Boolean) {
        // Live TV has no double-tap seek; otherwise the tap clicks the on-screen seek button, so
        // both go through the same handler.
        if (isLiveTv) return
        (if (forward) view?.findViewById<View>(R.id.btn_seek_forward) else view?.findViewById(R.id.btn_seek_back))
            ?.performClick()
    }

    override fun onSeekDrag(seconds: Int) {
        val player = mediaPlayer ?: return
        if (isLiveTv || player.length <= 0) return
        // Within seekDebounceMs of the last step, steps build on the last target, so they add up
        // before the player reports its new time: 60000 + 3 s gives 63000, then +2 s gives 65000.
        val base = if (seekTargetMs >= 0 && System.currentTimeMillis() - lastSeekMillis < seekDebounceMs) seekTargetMs else player.time
        // The target is kept between 0 and the length, so dragging past either end stops there.
        val target = (base + seconds * 1000L).coerceIn(0L, player.length)
        player.setTime(target)
        seekTargetMs = target
        lastSeekMillis = System.currentTimeMillis()
        showSeekIndicator(seconds, true)
    }

    override fun onBrightnessChange(delta: Float) {
        // Without an activity or window nothing changes and no indicator is shown.
        val percent = activity?.window?.stepBrightness(delta) ?: return
        showIndicator(brightnessIndicator, "☀ $percent%")
    }

    override fun onVolumeChange(delta: Float) {
        val audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The returned level is kept and used as the base for the next drag step.
        volumeLevel = audioManager.stepMusicVolume(volumeLevel, delta)
        showIndicator(volumeIndicator, "🔊 ${volumeLevel.toInt()}/${audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}")
    }

    private fun showIndicator(indicator: TextView?, text: String) {
        val target = indicator ?: return
        target.text = text
        target.visibility = View.VISIBLE
        // The indicator view is the token for its own hide task, so a new step cancels only that
        // indicator's pending hide, not other uiHandler work.
        uiHandler.removeCallbacksAndMessages(target)
        uiHandler.postAtTime({ target.visibility = View.GONE }, target, SystemClock.uptimeMillis() + 1000L)
    }

    override fun onResume() {
        super.onResume()
        // Added here, after the activity's own back handler (added when it starts), so the menu's comes first.
        backCallback.remove()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    }

    override fun onPause() {
        // A normal pause saves only positions between 5 s and 90 %.
        savePlaybackPosition(false, false)
        super.onPause()
    }

    override fun onDestroyView() {
        // released is set first, so any task that still runs sees it and stops.
        released = true
        // A null token clears every pending callback and message on both handlers.
        uiHandler.removeCallbacksAndMessages(null)
        seekHandler.removeCallbacksAndMessages(null)
        releasePlayer()
        super.onDestroyView()
    }

    /** Detaches the player here and frees the native objects off the main thread. */
    private fun releasePlayer() {
        val player = mediaPlayer
        // The fields are cleared before anything is freed, so later calls find no player and
        // return early.
        mediaPlayer = null
        val currentMedia = media
        media = null
        val vlc = libVlc
        libVlc = null
        audioFocus?.clear()
        if (player != null) {
            // The listener is removed first so no more events post tasks, then the player is
            // stopped and detached from the surface here, before the view goes away.
            player.setEventListener(null)
            player.stop()
            player.vlcVout.detachViews()
        }
        @Suppress("UNCHECKED_CAST")
        val job = ReleaseNativeRefsCoroutine(player, currentMedia, vlc, null) as suspend CoroutineScope.() -> kotlin.Unit
        releaseScope.launch(block = job)
    }

    companion object {
        @JvmField val DEBUG = false
        @JvmField val DEBUG_LOGGING = false
        private const val MAX_RETRIES = 5
        /**
         * Kept in the companion so releases outlive the fragment; SupervisorJob keeps one failed
         * release from cancelling the others.
         */
        private val releaseScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * Uses the same time format as PlaybackPositionManager.
         */
        @JvmStatic
        fun formatTime(ms: Long): String = PlaybackPositionManager.formatTime(ms)
    }
}

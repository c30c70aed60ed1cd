/*
 * Hosts full-screen playback of one stream, a series episode list or a live channel list by
 * placing an ExoPlayer- or LibVLC-based fragment in its container. Callers build the launch Intent
 * with the companion builders. onCreate reads the extras, preferring saved state for the episode
 * file ids and the episode and channel indexes, applies the geo-block, orientation and fullscreen
 * settings, and commits the first fragment only on a fresh start. After that the fragment drives
 * the activity through the PlayerMenuHost overrides: seekForward and seekBack load a neighbouring
 * episode off the main thread and swap the fragment, and showTracks swaps to LibVLC once. The
 * episodeLoading and fallbackAttempted flags gate those swaps.
 */
package com.elrenix.mobile.ui.playback

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import android.view.WindowManager
import app.auth.ChannelRepository
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.PlaybackResult
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.VodFileOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import app.playback.EpisodeInfo
import app.playback.ExoPlaybackFragment
import app.playback.LibVlcPlaybackFragment
import app.playback.PlayerMenuHost
import app.playback.PlayerStateProbe
import prefs.GeoBlockChecker
import app.session.Result
import app.session.SettingsPreferences
import app.session.VodReachabilityCoordinator
import app.session.WindowSizeClassProvider
import app.repository.VodRepository
import app.runner.ComparisonUtils

/**
 * Answers the PlayerMenuHost queries from its episode and channel state, and handles the callbacks
 * by replacing the fragment in R.id.playback_fragment_container or by finishing.
 */
class PlaybackActivity : FragmentActivity(), PlayerMenuHost {

    /**
     * Assigned in onCreate before any fragment is created; showTracks and loadEpisode read the
     * playback_engine key from it, so they depend on onCreate having got that far.
     */
    private lateinit var settingsPrefs: SettingsPreferences

    /**
     * The extra keys written here must match the strings onCreate reads, or the value silently
     * falls back to that read's default.
     */
    companion object IntentBuilder {

        /**
         * Flattens each EpisodeInfo into five parallel lists, one per field, in the order of
         * episodes, so index i of every list describes episode i. seekForward and seekBack rebuild
         * an EpisodeInfo from one index across all five, so the lists must keep equal length.
         */
        fun createEpisodeIntent(
            context: Context,
            streamUrl: String,
            title: String,
            episodes: ArrayList<EpisodeInfo>,
            currentIndex: Int,
            movieId: String,
            autoPlayEnabled: Boolean,
            seriesId: String,
            seriesName: String,
            seasonNumber: Int,
            subtitleFiles: List<SubtitleFile>,
            categoryName: String,
            seriesPoster: String?,
            seriesScreenshotUri: String?
        ): Intent {
            return Intent(context, PlaybackActivity::class.java).apply {
                putExtra("stream_url", streamUrl)
                putExtra("stream_title", title)
                putStringArrayListExtra(
                    "extra_episode_file_ids", ArrayList(episodes.map { it.fileId })
                )
                putIntegerArrayListExtra(
                    "extra_episode_ids", ArrayList(episodes.map { it.episodeId })
                )
                putIntegerArrayListExtra(
                    "extra_season_ids", ArrayList(episodes.map { it.seasonId })
                )
                putStringArrayListExtra(
                    "extra_episode_titles", ArrayList(episodes.map { it.title })
                )
                putStringArrayListExtra(
                    "extra_episode_series_numbers", ArrayList(episodes.map { it.seriesNumber })
                )
                // Position within episodes. createPlaybackFragment treats the intent as a series
                // only when this is 0 or more.
                putExtra("extra_current_episode_index", currentIndex)
                putExtra("extra_movie_id", movieId)
                putExtra("extra_auto_play_enabled", autoPlayEnabled)
                // Episode playback always starts with the controls shown, whatever the caller
                // wants.
                putExtra("extra_show_controls_on_start", true)
                // Always true here, so onCreate runs the geo-block check for every episode launch.
                putExtra("extra_is_vod", true)
                putExtra("extra_series_id", seriesId)
                putExtra("extra_series_name", seriesName)
                putExtra("extra_season_number", seasonNumber)
                // Wrapped in an ArrayList so it goes through the Serializable putExtra overload;
                // onCreate reads it back with getSerializableExtra.
                putExtra("extra_subtitle_files", ArrayList(subtitleFiles))
                putExtra("extra_category_name", categoryName)
                // Both values may be null; the fragment bundle then receives null for
                // series_poster and series_screenshot_uri.
                putExtra("extra_series_poster", seriesPoster)
                putExtra("extra_series_screenshot_uri", seriesScreenshotUri)
            }
        }

        /**
         * Single-stream launch with no episode list: onCreate then finds empty lists and index -1,
         * so createPlaybackFragment takes the movie or live branch. No channel extras are written,
         * so a live fragment gets empty channel lists and index -1 unless the caller adds
         * extra_channel_ids, extra_channel_cmds, extra_channel_names and
         * extra_current_channel_index to the returned Intent.
         */
        fun createPlaybackIntent(
            context: Context,
            streamUrl: String,
            streamTitle: String,
            showControlsOnStart: Boolean = false,
            subtitleFiles: List<SubtitleFile> = emptyList(),
            categoryName: String = "",
            isVod: Boolean = false,
            isLive: Boolean = false
        ): Intent {
            return Intent(context, PlaybackActivity::class.java).apply {
                putExtra("stream_url", streamUrl)
                putExtra("stream_title", streamTitle)
                putExtra("extra_show_controls_on_start", showControlsOnStart)
                putExtra("extra_subtitle_files", ArrayList(subtitleFiles))
                putExtra("extra_category_name", categoryName)
                putExtra("extra_is_vod", isVod)
                // With isLive true, createPlaybackFragment ignores showControlsOnStart and
                // subtitleFiles and builds a live bundle.
                putExtra("extra_is_live", isLive)
            }
        }

        /** Read by Java callers before building an intent; the activity keeps no Compose state. */
        const val `$stable` = 0

        /**
         * [createPlaybackIntent] for Java callers, which pass every argument and set a bit of
         * [mask] for each one left at its default (bit 4 subtitles, 5 category, 6 VOD, 7 live).
         */
        fun createPlaybackIntent(
            context: Context,
            streamUrl: String,
            streamTitle: String,
            showControlsOnStart: Boolean,
            subtitleFiles: List<SubtitleFile>?,
            categoryName: String?,
            isVod: Boolean,
            isLive: Boolean,
            mask: Int
        ): Intent = createPlaybackIntent(
            context,
            streamUrl,
            streamTitle,
            if (mask and 8 != 0) false else showControlsOnStart,
            if (mask and 16 != 0 || subtitleFiles == null) emptyList() else subtitleFiles,
            if (mask and 32 != 0 || categoryName == null) "" else categoryName,
            if (mask and 64 != 0) false else isVod,
            if (mask and 128 != 0) false else isLive
        )

        /** A movie from the file picker: [createPlaybackIntent] with the same arguments. */
        fun createMovieIntent(
            context: Context,
            streamUrl: String,
            streamTitle: String,
            showControlsOnStart: Boolean,
            subtitleFiles: List<SubtitleFile>?,
            categoryName: String?,
            isVod: Boolean,
            isLive: Boolean,
            mask: Int
        ): Intent = createPlaybackIntent(
            context, streamUrl, streamTitle, showControlsOnStart, subtitleFiles, categoryName, isVod, isLive, mask
        )

        /**
         * A VOD item from a detail screen, in the names those callers use; [hasVodDetail] is
         * whether the controls show on start.
         */
        fun createPlaybackIntent(
            context: Context,
            url: String,
            title: String?,
            isVOD: Boolean,
            subtitles: List<SubtitleFile>,
            categoryTitle: String,
            hasVodDetail: Boolean
        ): Intent = createPlaybackIntent(
            context = context,
            streamUrl = url,
            streamTitle = title.orEmpty(),
            showControlsOnStart = hasVodDetail,
            subtitleFiles = subtitles,
            categoryName = categoryTitle,
            isVod = isVOD
        )
    }

    /**
     * Read from the launch intent and returned only by isTrackMenuVisible.
     */
    private var autoPlayEnabled = false
    /**
     * Series metadata copied from the intent into the series fragment bundle; an empty seriesId
     * alone makes the launch play as a single item.
     */
    private var seriesId: String = ""
    private var seriesName: String = ""
    private var seasonNumber: Int = 0
    private var categoryName: String = ""
    private var seriesPoster: String? = null
    private var seriesScreenshotUri: String? = null

    /**
     * Selects the live fragment bundle and, in showTracks, the background genre reload.
     */
    private var isLive = false
    /**
     * Three lists aligned by index with currentChannelIndex; they are copied into the live
     * fragment's arguments.
     */
    private var channelIds: ArrayList<String> = arrayListOf()
    private var channelCmds: ArrayList<String> = arrayListOf()
    private var channelNames: ArrayList<String> = arrayListOf()
    /**
     * -1 means no channel is selected. commitLiveChannel updates it and onSaveInstanceState keeps
     * it, so a fallback fragment built after recreation starts on the last committed channel.
     */
    private var currentChannelIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only launches flagged as VOD are geo-checked; live and plain streams skip both checks
        // below.
        val isVodIntent = intent.getBooleanExtra("extra_is_vod", false)
        val geoChecker = if (isVodIntent) prefs.GeoBlockChecker(this) else null
        // A checker that is not ready does not block. Finishing before setContentView means
        // nothing is drawn and no fragment is added.
        if (geoChecker != null && geoChecker.isReady && geoChecker.isBlocked) {
            android.widget.Toast.makeText(this, R.string.home_video_club_geo_blocked, android.widget.Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Each status emission builds a fresh checker and re-reads it, so a block detected after
        // playback starts still closes the activity.
        if (isVodIntent) {
            app.session.VodReachabilityCoordinator.status.observe(this) {
                val checker = prefs.GeoBlockChecker(this)
                if (checker.isReady && checker.isBlocked) {
                    android.widget.Toast.makeText(this, R.string.home_video_club_geo_blocked, android.widget.Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }

        app.session.WindowSizeClassProvider.updateWindowSizeClass(this)
        AppLogger.instance.info("PlaybackActivity: onCreate")

        setContentView(R.layout.activity_playback)

        // The callback is always enabled, so the system's default back handling never runs. If the
        // current fragment is a PlayerStateProbe reporting isReady, the press is consumed and
        // playback stays open; otherwise the activity finishes.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val current = supportFragmentManager.findFragmentById(R.id.playback_fragment_container)
                    if (current is PlayerStateProbe && current.isReady) return
                    finish()
                }
            }
        )

        // Hides the system bars right away; onConfigurationChanged and onWindowFocusChanged apply
        // it again later.
        applyFullscreenMode()
        
        settingsPrefs = app.session.SettingsPreferences(this)
        val initSp = settingsPrefs.prefs
        // When playback_rotation_mode has never been stored, the method writes mode 1 and removes
        // playback_rotation_locked in the same edit, so the first launch is landscape.
        val rotationMode = if (!initSp.contains("playback_rotation_mode")) {
            initSp.edit().putInt("playback_rotation_mode", 1)
                .remove("playback_rotation_locked").apply()
            1
        } else {
            initSp.getInt("playback_rotation_mode", 1)
        }
        // Mode 1 allows either landscape side, mode 2 either portrait side, and any other stored
        // value such as 0 leaves orientation to the system.
        requestedOrientation = when (rotationMode) {
            1 -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            2 -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        
        val streamUrl = intent.getStringExtra("stream_url")
        // A missing title is shown and logged as "Live TV".
        val streamTitle = intent.getStringExtra("stream_title") ?: "Live TV"

        // The file ids and the index prefer saved state because loadEpisode rewrites a file id and
        // the seek methods move the index. The other lists never change after launch, so they come
        // from the intent only.
        episodeFileIds = savedInstanceState?.getStringArrayList("state_episode_file_ids")
            ?: intent.getStringArrayListExtra("extra_episode_file_ids") ?: emptyList()
        episodeIds = intent.getIntegerArrayListExtra("extra_episode_ids") ?: emptyList()
        seasonIds = intent.getIntegerArrayListExtra("extra_season_ids") ?: emptyList()
        episodeTitles = intent.getStringArrayListExtra("extra_episode_titles") ?: emptyList()
        episodeSeriesNumbers = intent.getStringArrayListExtra("extra_episode_series_numbers") ?: emptyList()
        // Falls back to the intent only when there is no saved state; a Bundle without the key
        // yields -1.
        currentEpisodeIndex = savedInstanceState?.getInt("state_current_episode_index", -1)
            ?: intent.getIntExtra("extra_current_episode_index", -1)
        movieId = intent.getStringExtra("extra_movie_id") ?: ""
        autoPlayEnabled = intent.getBooleanExtra("extra_auto_play_enabled", false)

        seriesId = intent.getStringExtra("extra_series_id") ?: ""
        seriesName = intent.getStringExtra("extra_series_name") ?: ""
        seasonNumber = intent.getIntExtra("extra_season_number", 0)
        categoryName = intent.getStringExtra("extra_category_name") ?: ""
        seriesPoster = intent.getStringExtra("extra_series_poster")
        seriesScreenshotUri = intent.getStringExtra("extra_series_screenshot_uri")

        isLive = intent.getBooleanExtra("extra_is_live", false)
        channelIds = intent.getStringArrayListExtra("extra_channel_ids") ?: arrayListOf()
        channelCmds = intent.getStringArrayListExtra("extra_channel_cmds") ?: arrayListOf()
        channelNames = intent.getStringArrayListExtra("extra_channel_names") ?: arrayListOf()
        currentChannelIndex = savedInstanceState?.getInt("state_current_channel_index", -1)
            ?: intent.getIntExtra("extra_current_channel_index", -1)
        
        // Checked after all fields are read but before any fragment exists; finishing here leaves
        // the container empty.
        if (streamUrl.isNullOrEmpty()) {
            AppLogger.instance.warning("PlaybackActivity: No stream URL provided")
            finish()
            return
        }
        
        val showControlsOnStart = intent.getBooleanExtra("extra_show_controls_on_start", false)
        
        // Resolves to an empty list when the extra is absent or is not an ArrayList.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val subtitleFiles = intent.getSerializableExtra("extra_subtitle_files") as? ArrayList<SubtitleFile> ?: arrayListOf()
        
        AppLogger.instance.info("PlaybackActivity: Starting playback for - $streamTitle")
        AppLogger.instance.info("PlaybackActivity: Stream URL - $streamUrl")
        AppLogger.instance.info("PlaybackActivity: Episode list size=${episodeFileIds.size}, currentIndex=$currentEpisodeIndex, autoPlay=$autoPlayEnabled")
        AppLogger.instance.info("PlaybackActivity: showControlsOnStart=$showControlsOnStart, subtitleFiles=${subtitleFiles.size}")
        
        // On recreation the FragmentManager restores the existing fragment with its own arguments.
        // Committing a new one here would restart playback from a fresh fragment.
        if (savedInstanceState == null) {
            // Any stored value other than "exoplayer" selects LibVLC, and a null read counts as
            // "exoplayer".
            val playbackEngine = settingsPrefs.prefs.getString("playback_engine", "exoplayer") ?: "exoplayer"
            val useExoPlayer = playbackEngine == "exoplayer"
            AppLogger.instance.info("PlaybackActivity: Using ${if (useExoPlayer) "ExoPlayer" else "VLC"} engine")

            val playbackFragment = createPlaybackFragment(useExoPlayer, streamUrl, streamTitle, showControlsOnStart, subtitleFiles)

            supportFragmentManager.commit {
                replace(R.id.playback_fragment_container, playbackFragment)
            }
        }
    }

    /**
     * Only the three values that can change after launch are saved; onCreate reads everything else
     * from the intent again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("state_episode_file_ids", ArrayList(episodeFileIds))
        outState.putInt("state_current_episode_index", currentEpisodeIndex)
        outState.putInt("state_current_channel_index", currentChannelIndex)
    }

    /**
     * Runs only for configuration changes the activity handles itself. Without the reapply, the
     * system bars could stay visible after the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        app.session.WindowSizeClassProvider.updateWindowSizeClass(this)
        applyFullscreenMode()
    }

    /**
     * Regaining focus, for example after a dialog closes, can leave the bars showing, so they are
     * hidden again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) applyFullscreenMode()
    }

    /**
     * Creates the playback fragment for the chosen engine, with arguments for
     * live, series or movie playback.
     */
    private fun createPlaybackFragment(
        useExoPlayer: Boolean,
        streamUrl: String,
        streamTitle: String,
        showControlsOnStart: Boolean,
        subtitleFiles: List<SubtitleFile>
    ): Fragment {
        // useExoPlayer false is the path both the LibVLC setting and the showTracks fallback take.
        val fragment: Fragment = if (useExoPlayer) ExoPlaybackFragment() else LibVlcPlaybackFragment()
        // The live bundle forces controls off and an empty subtitle list whatever the caller
        // passed. It copies the channel lists so the fragment does not hold the activity's own
        // instances.
        fragment.arguments = if (isLive) {
            Bundle().apply {
                putString("stream_url", streamUrl)
                putString("stream_title", streamTitle)
                putBoolean("show_controls_on_start", false)
                putSerializable("subtitle_files", ArrayList<SubtitleFile>())
                putBoolean("is_live", true)
                putStringArrayList("channel_ids", ArrayList(channelIds))
                putStringArrayList("channel_cmds", ArrayList(channelCmds))
                putStringArrayList("channel_names", ArrayList(channelNames))
                putInt("current_channel_index", currentChannelIndex)
            }
        } else {
            // Same test as isPlaying. For example, seriesId "42", index 0 and episodeIds [101,
            // 102] give a series bundle, while a movie intent has seriesId "" and gets the plain
            // bundle.
            val isSeries = seriesId.isNotEmpty() && currentEpisodeIndex >= 0 && episodeIds.isNotEmpty()
            if (isSeries) {
                // Each lookup is bounds-checked on its own list, so an index past a shorter list
                // yields "" or 0 rather than throwing. episodeSeriesNumbers ["3"] at index 0 gives
                // 3, and "x" gives 0.
                val seasonIdStr = if (seasonIds.isNotEmpty() && currentEpisodeIndex < seasonIds.size) seasonIds[currentEpisodeIndex].toString() else ""
                val episodeIdStr = if (episodeIds.isNotEmpty() && currentEpisodeIndex < episodeIds.size) episodeIds[currentEpisodeIndex].toString() else ""
                val episodeNumber = if (episodeSeriesNumbers.isNotEmpty() && currentEpisodeIndex < episodeSeriesNumbers.size) episodeSeriesNumbers[currentEpisodeIndex].toIntOrNull() ?: 0 else 0

                Bundle().apply {
                    putString("stream_url", streamUrl)
                    putString("stream_title", streamTitle)
                    putBoolean("show_controls_on_start", showControlsOnStart)
                    putSerializable("subtitle_files", ArrayList(subtitleFiles))
                    putString("series_id", seriesId)
                    putString("series_name", seriesName)
                    putString("season_id", seasonIdStr)
                    putInt("season_number", seasonNumber)
                    putString("episode_id", episodeIdStr)
                    putInt("episode_number", episodeNumber)
                    // Reuses the stream title; after an episode switch this is the title from that
                    // episode's EpisodeInfo.
                    putString("episode_name", streamTitle)
                    putString("category_name", categoryName)
                    putString("series_poster", seriesPoster)
                    putString("series_screenshot_uri", seriesScreenshotUri)
                }
            } else {
                // A movie or plain stream gets only the URL, title, controls flag, subtitles and
                // category.
                Bundle().apply {
                    putString("stream_url", streamUrl)
                    putString("stream_title", streamTitle)
                    putBoolean("show_controls_on_start", showControlsOnStart)
                    putSerializable("subtitle_files", ArrayList(subtitleFiles))
                    putString("category_name", categoryName)
                }
            }
        }
        return fragment
    }

    /**
     * Lays the content out behind the system bars and hides them, letting a swipe reveal them
     * briefly. On API 28 and up it also extends into display cutouts on the short edges.
     * Reassigning window.attributes is what makes the window apply the changed cutout mode.
     */
    private fun applyFullscreenMode() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES }
        }
    }
    
    /**
     * Parallel episode lists filled in onCreate; currentEpisodeIndex -1 means no episode is
     * selected.
     */
    private var episodeFileIds: List<String> = listOf()
    private var episodeIds: List<Int> = listOf()
    private var seasonIds: List<Int> = listOf()
    private var episodeTitles: List<String> = listOf()
    private var episodeSeriesNumbers: List<String> = listOf()
    private var currentEpisodeIndex: Int = -1
    private var movieId: String = ""
    /**
     * True for the whole asynchronous load so seek calls during it are ignored; every ending path
     * of loadEpisode resets it.
     */
    private var episodeLoading: Boolean = false
    /**
     * Allows one LibVLC fallback per played item; the seek methods clear it so each new episode
     * gets its own chance.
     */
    private var fallbackAttempted: Boolean = false

    /**
     * Takes two network steps on Dispatchers.IO: it fetches the file options for movieId and the
     * episode's season and episode ids, then requests the first option's playback link with
     * subtitles. On success it stores that file id at the current index and swaps in a new
     * fragment with the controls shown. A failure shows a toast and finishes.
     */
    private fun loadEpisode(episode: EpisodeInfo) {
        if (episodeLoading) return
        episodeLoading = true
        val app = application as ShowBoxApplication
        val sessionManager = app.sessionManager
        val repository = VodRepository(sessionManager)
        // lifecycleScope cancels this coroutine when the activity is destroyed, so a pending load
        // cannot commit a fragment afterwards.
        lifecycleScope.launch {
            try {
                AppLogger.instance.info("PlaybackActivity: Getting file options for episode - movieId=$movieId, seasonId=${episode.seasonId}, episodeId=${episode.episodeId}")

                val fileOptionsResult = withContext(Dispatchers.IO) {
                    repository.getVodFileOptions(
                        movieId = movieId,
                        seasonId = episode.seasonId,
                        episodeId = episode.episodeId
                    )
                }
                
                if (fileOptionsResult is Result.Success) {
                    @Suppress("UNCHECKED_CAST")
                    val fileOptions = fileOptionsResult.data as List<VodFileOption>
                    if (fileOptions.isNotEmpty()) {
                        // Only the first option is used; any other options are never tried.
                        val firstOption = fileOptions.first()
                        AppLogger.instance.info("PlaybackActivity: Got file ID=${firstOption.id} for episode, getting playback link")
                        
                        val linkResult = withContext(Dispatchers.IO) {
                            repository.getVodPlaybackLinkWithSubtitles(
                                fileId = firstOption.id,
                                mac = episode.seriesNumber
                            )
                        }
                        
                        if (linkResult is Result.Success) {
                            val playbackResult = linkResult.data as PlaybackResult
                            val episodeUrl = playbackResult.playbackUrl
                            val episodeSubtitles = playbackResult.subtitleFiles
                            Log.w(
                                "ShowBoxSubtitles",
                                "episode_subs_attached path=loadEpisodePlayback count=${episodeSubtitles.size}" +
                                    " langs=${episodeSubtitles.joinToString(",") { it.language }}"
                            )

                            AppLogger.instance.info("PlaybackActivity: Got episode URL, replacing fragment")
                            
                            // Replaces the slot only when the index is in range, so the file id
                            // saved in onSaveInstanceState is the one actually played.
                            val updatedFileIds = episodeFileIds.toMutableList()
                            if (currentEpisodeIndex in updatedFileIds.indices) {
                                updatedFileIds[currentEpisodeIndex] = firstOption.id
                            }
                            episodeFileIds = updatedFileIds
                            
                            // Read again for each episode, so a change to the engine setting
                            // applies from the next episode on.
                            val playbackEngine = settingsPrefs.prefs.getString("playback_engine", "exoplayer") ?: "exoplayer"
                            val useExoPlayer = playbackEngine == "exoplayer"
                            
                            val playbackFragment = createPlaybackFragment(useExoPlayer, episodeUrl, episode.title, true, episodeSubtitles)
                            
                            supportFragmentManager.commit {
                                replace(R.id.playback_fragment_container, playbackFragment)
                            }
                            // Cleared only after the commit, so a seek made while the replace is
                            // queued is still ignored.
                            episodeLoading = false
                        } else if (linkResult is Result.Failure) {
                            AppLogger.instance.error(linkResult.exception, "PlaybackActivity: Failed to get playback URL")
                            Log.w("ShowBoxPlayback", "episode_load_failed reason=link_error ex=" + linkResult.exception.javaClass.simpleName)
                            episodeLoading = false
                            // The toast is shown only while the activity is alive and uses the
                            // application context; finish is called either way.
                            if (!isFinishing && !isDestroyed) {
                                ComparisonUtils.showToast(applicationContext, R.string.playback_start_failed_toast)
                            }
                            finish()
                        }
                    } else {
                        // An empty option list ends playback without a toast.
                        AppLogger.instance.warning("PlaybackActivity: No file options for episode")
                        episodeLoading = false
                        finish()
                    }
                } else if (fileOptionsResult is Result.Failure) {
                    AppLogger.instance.error(fileOptionsResult.exception, "PlaybackActivity: Failed to get file options for episode")
                    Log.w("ShowBoxPlayback", "episode_load_failed reason=file_options_error ex=" + fileOptionsResult.exception.javaClass.simpleName)
                    episodeLoading = false
                    if (!isFinishing && !isDestroyed) {
                        ComparisonUtils.showToast(applicationContext, R.string.playback_start_failed_toast)
                    }
                    finish()
                }
            } catch (e: Exception) {
                AppLogger.instance.error(e, "PlaybackActivity: Error loading episode")
                Log.w("ShowBoxPlayback", "episode_load_failed reason=exception ex=" + e.javaClass.simpleName)
                episodeLoading = false
                if (!isFinishing && !isDestroyed) {
                    ComparisonUtils.showToast(applicationContext, R.string.playback_start_failed_toast)
                }
                finish()
            }
        }
    }

    /**
     * Answers with the auto-play flag taken from the launch intent.
     */
    override fun isTrackMenuVisible(): Boolean {
        return autoPlayEnabled
    }

    /**
     * On the first ExoPlayer error it replaces the fragment with a LibVLC one for the given URL,
     * title and subtitles, with the controls hidden.
     */
    override fun showTracks(streamUrl: String, streamTitle: String, subtitleFiles: List<SubtitleFile>) {
        // One-shot ExoPlayer -> LibVLC fallback. If the fallback itself errors, show the
        // connection-dropped toast and finish rather than looping.
        if (fallbackAttempted) {
            AppLogger.instance.warning("PlaybackActivity: fallback engine also failed, showing connection-dropped toast and finishing")
            showConnectionDroppedToast()
            return
        }
        val engine = settingsPrefs.prefs.getString("playback_engine", "exoplayer") ?: "exoplayer"
        // If the primary engine was already LibVLC (engine other than exoplayer), no fallback
        // is available.
        if (engine != "exoplayer") {
            AppLogger.instance.warning("PlaybackActivity: LibVLC playback error, no fallback available, showing toast and finishing")
            showConnectionDroppedToast()
            return
        }

        // For live playback, mark the cached genres as stale and reload them in the background.
        if (isLive) {
            (application as? ShowBoxApplication)?.let { app ->
                ChannelRepository.genresInvalidated = true
                // Launched on the application's ioScope, so the reload is not tied to this
                // activity's lifecycle.
                app.ioScope.launch { app.channelRepository.loadGenres(com.elrenix.mobile.data.repository.ChannelSyncScope(app)) }
            }
        }

        // Set before the commit, so an error from the LibVLC fragment reaches the first branch and
        // ends playback.
        fallbackAttempted = true
        AppLogger.instance.debug("PlaybackActivity: ExoPlayer failed, falling back to LibVLC")
        // createPlaybackFragment still reads isLive and the episode state, so a live fallback
        // keeps the channel list and a series fallback keeps the episode metadata.
        val fallback = createPlaybackFragment(false, streamUrl, streamTitle, false, subtitleFiles)
        supportFragmentManager.commit {
            replace(R.id.playback_fragment_container, fallback)
        }
    }

    /**
     * When the activity is already finishing or destroyed it does nothing: there is no toast and
     * no second finish.
     */
    fun showConnectionDroppedToast() {
        if (!isFinishing && !isDestroyed) {
            Toast.makeText(applicationContext, R.string.playback_connection_dropped_toast, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * True only when launched as a series with a valid index and a non-empty episodeIds list, the
     * same test createPlaybackFragment uses.
     */
    override fun isPlaying(): Boolean =
        seriesId.isNotEmpty() && currentEpisodeIndex >= 0 && episodeIds.isNotEmpty()

    /**
     * With four file ids, index 2 gives true and index 3 gives false; -1 always gives false.
     */
    override fun canSeekForward(): Boolean {
        return currentEpisodeIndex >= 0 && currentEpisodeIndex < episodeFileIds.size - 1
    }

    /**
     * False at index 0 and at -1.
     */
    override fun canSeekBack(): Boolean {
        return currentEpisodeIndex > 0
    }

    /**
     * Finishes the activity, ending playback.
     */
    override fun hideTrackMenu() {
        AppLogger.instance.info("PlaybackActivity: Playback ended, finishing activity")
        finish()
    }

    /**
     * Shows the connection-dropped toast and finishes, as in showConnectionDroppedToast.
     */
    override fun dismissMenu() {
        showConnectionDroppedToast()
    }

    /**
     * Reads index + 1 from all five lists, which relies on them being the same length as
     * episodeFileIds, the list canSeekForward checks.
     */
    override fun seekForward() {
        if (episodeLoading) return
        fallbackAttempted = false
        val nextEpisode = if (canSeekForward()) {
            val idx = currentEpisodeIndex + 1
            EpisodeInfo(
                episodeFileIds[idx],
                episodeTitles[idx],
                episodeIds[idx],
                seasonIds[idx],
                episodeSeriesNumbers[idx]
            )
        } else null
        if (nextEpisode != null) {
            AppLogger.instance.info("PlaybackActivity: Loading next episode: ${nextEpisode.title}")
            // Moved before loadEpisode because loadEpisode writes the fetched file id at
            // currentEpisodeIndex. If the load fails, the activity finishes anyway.
            currentEpisodeIndex = currentEpisodeIndex + 1
            loadEpisode(nextEpisode)
        } else {
            AppLogger.instance.info("PlaybackActivity: No next episode available")
            finish()
        }
    }

    /** Records the live channel that playback has switched to. */
    fun commitLiveChannel(newIndex: Int, newUrl: String, title: String) {
        currentChannelIndex = newIndex
        AppLogger.instance.info(
            "PlaybackActivity: live channel committed index=$newIndex title=$title url=$newUrl"
        )
    }

    /**
     * Mirrors seekForward, except that with no previous episode it only logs and playback
     * continues.
     */
    override fun seekBack() {
        if (episodeLoading) return
        fallbackAttempted = false
        val prevEpisode = if (canSeekBack()) {
            val idx = currentEpisodeIndex - 1
            EpisodeInfo(
                episodeFileIds[idx],
                episodeTitles[idx],
                episodeIds[idx],
                seasonIds[idx],
                episodeSeriesNumbers[idx]
            )
        } else null
        if (prevEpisode != null) {
            AppLogger.instance.info("PlaybackActivity: Loading previous episode: ${prevEpisode.title}")
            currentEpisodeIndex -= 1
            loadEpisode(prevEpisode)
        } else {
            AppLogger.instance.info("PlaybackActivity: No previous episode available")
        }
    }
}

package com.elrenix.mobile.ui.radio

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.radio.loadStations as loadStationsInto
import app.radio.refreshStationsIfStale
import app.repository.RadioRepository
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.RadioStation
import com.elrenix.mobile.playback.MediaPlaybackService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The radio screens' state, scoped to the activity: the stations and the search over them, the
 * station playing through [RadioController], previous/next and the sleep timer.
 */
class RadioViewModel(
    application: Application,
    @JvmField val repository: RadioRepository,
) : AndroidViewModel(application), RadioController.Listener {

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val isLoading = MutableLiveData(false)

    @JvmField
    val errorMessage = MutableLiveData<String?>(null)

    /** Every station, in number order. */
    @JvmField
    var allStations: List<RadioStation> = emptyList()

    @JvmField
    val _stations = MutableLiveData<List<RadioStation>>()

    /** The stations the search leaves. */
    @JvmField
    val _filteredStations = MutableLiveData<List<RadioStation>>()

    @JvmField
    val filteredStations = _filteredStations

    @JvmField
    var searchQuery: String = ""

    /** elapsedRealtime of the last load or refresh. */
    @JvmField
    var lastLoadAt: Long = 0L

    @JvmField
    val refreshing = AtomicBoolean(false)

    val refreshIntervalMs: Long = REFRESH_INTERVAL_MS

    @JvmField
    val currentStation = MutableLiveData<RadioStation?>(null)

    private val playerState = MutableLiveData(RadioController.PlaybackState.IDLE)

    /** Milliseconds left on the sleep timer; 0 when none runs. */
    @JvmField
    val sleepTimerRemaining = MutableLiveData(0L)

    /** The sleep timer's countdown while it is posted on [handler]. */
    @JvmField
    var sleepTimerTask: Runnable? = null

    private var controller: RadioController? = null
    private var onPlayError: ((String) -> Unit)? = null
    private var postToMain: ((Runnable) -> Unit)? = null

    val stationsLive: LiveData<List<RadioStation>> get() = _stations
    val stationListLive: LiveData<List<RadioStation>> get() = _filteredStations
    val loadingLive: LiveData<Boolean> get() = isLoading
    val cachedStations: List<RadioStation> get() = allStations
    val lastRefreshedAt: Long get() = lastLoadAt
    val isRefreshing: AtomicBoolean get() = refreshing

    /** The player state's name (PLAYING, BUFFERING, ...); null while idle. */
    val playbackStatusLive: LiveData<String?> =
        playerState.map { if (it == RadioController.PlaybackState.IDLE) null else it.name }

    /** The empty-list message: the load error, or what the search found nothing for. */
    val emptyTextLive: LiveData<String?> = MediatorLiveData<String?>().apply {
        val update = {
            val stations = _filteredStations.value
            value = when {
                isLoading.value == true -> null
                allStations.isEmpty() && errorMessage.value != null -> errorMessage.value
                stations == null || stations.isNotEmpty() -> null
                searchQuery.isNotBlank() -> application.getString(R.string.radio_empty_search, searchQuery.trim())
                else -> application.getString(R.string.radio_empty_list)
            }
        }
        addSource(isLoading) { update() }
        addSource(errorMessage) { update() }
        addSource(_filteredStations) { update() }
    }

    val playbackState: LiveData<PlaybackState> = MediatorLiveData<PlaybackState>().apply {
        val update = {
            val station = currentStation.value
            value = when (playerState.value) {
                null, RadioController.PlaybackState.IDLE, RadioController.PlaybackState.STOPPED,
                RadioController.PlaybackState.PAUSED -> PlaybackState.Idle(station, null)
                RadioController.PlaybackState.PLAYING ->
                    station?.let { PlaybackState.Streaming(it) } ?: PlaybackState.Idle(null, null)
                RadioController.PlaybackState.BUFFERING, RadioController.PlaybackState.RECONNECTING ->
                    station?.let { PlaybackState.Loading(it) } ?: PlaybackState.Idle(null, null)
                RadioController.PlaybackState.ERROR ->
                    station?.let { PlaybackState.Error(it) } ?: PlaybackState.Idle(null, null)
            }
        }
        addSource(currentStation) { update() }
        addSource(playerState) { update() }
    }

    /** Previous and next wrap around, so both work once there are two stations. */
    val navState: LiveData<NavState> = _stations.map { NavState(it.size >= 2, it.size >= 2) }

    suspend fun loadStations(forceRefresh: Boolean) {
        loadStationsInto(forceRefresh)
        controller?.canSkip = allStations.size >= 2
    }

    /** Re-fetches the list in the background; the caller has claimed [refreshing]. */
    suspend fun refreshStations() {
        refreshStationsIfStale()
        controller?.canSkip = allStations.size >= 2
    }

    /** Narrows the list to the stations whose name holds the search text; the order stays by number. */
    fun applyFiltersAndSort() {
        val query = searchQuery.trim()
        _filteredStations.value =
            if (query.isEmpty()) allStations else allStations.filter { it.name.contains(query, ignoreCase = true) }
    }

    /** The station's player, or null before anything was played. */
    fun getPlayer(context: Context): RadioController? = controller

    private fun player(): RadioController =
        controller ?: RadioController(getApplication(), this).also { controller = it }

    /** Plays [station]; [onError] hears, through [mainThreadPost], when it cannot be played. */
    fun playStation(
        context: Context,
        station: RadioStation,
        mainThreadPost: (Runnable) -> Unit,
        onError: (String) -> Unit,
    ) {
        postToMain = mainThreadPost
        onPlayError = onError
        selectStation(station)
    }

    /** Makes [station] current and starts it. */
    fun selectStation(station: RadioStation) {
        currentStation.value = station
        val player = player()
        player.canSkip = allStations.size >= 2
        player.play(station)
        MediaPlaybackService.ServiceStarter.start(getApplication())
    }

    fun playPause() {
        val player = controller
        val station = currentStation.value
        if (player != null && player.isPlaying()) {
            player.pause()
            player.resumeBlocked = true
        } else if (player != null && player.currentStation != null) {
            player.resume()
            MediaPlaybackService.ServiceStarter.start(getApplication())
        } else if (station != null) {
            selectStation(station)
        }
    }

    fun togglePlayPause() = playPause()

    /** The play/pause control of the radio screens. */
    fun handleControlClick() = playPause()

    /** A tap on the now-playing screen; a user's own choice drops a resume still pending from a focus loss. */
    fun onNowPlayingInteraction(automatedAction: Boolean) {
        if (!automatedAction) controller?.resumePending = false
    }

    /** Plays the station before or after the current one, wrapping at the ends. */
    fun tuneStation(direction: Direction) {
        val stations = allStations
        if (stations.isEmpty()) return
        val index = stations.indexOfFirst { it.id == currentStation.value?.id }
        val next = if (index < 0) 0 else Math.floorMod(index + direction.step, stations.size)
        selectStation(stations[next])
    }

    fun stopRadio(context: Context) {
        cancelSleepTimer()
        controller?.stopPlayback()
        currentStation.value = null
    }

    /**
     * Ends the sleep timer. Called by the countdown itself when time is up (it is then no longer
     * posted), which stops playback; called to clear or replace the timer, it only stops counting.
     */
    fun cancelSleepTimer() {
        val task = sleepTimerTask
        sleepTimerTask = null
        if (task != null) {
            if (HandlerCompat.hasCallbacks(handler, task)) {
                handler.removeCallbacks(task)
            } else {
                controller?.stopPlayback()
            }
        }
        sleepTimerRemaining.value = 0L
    }

    override fun onStateChanged(state: RadioController.PlaybackState) {
        playerState.value = state
        if (state == RadioController.PlaybackState.ERROR) {
            val name = currentStation.value?.name ?: return
            val onError = onPlayError ?: return
            val message = getApplication<Application>().getString(R.string.radio_play_failed, name)
            (postToMain ?: { it.run() }).invoke(Runnable { onError(message) })
        }
    }

    override fun onSkip(step: Int) {
        tuneStation(if (step < 0) Direction.DpadLeft(BadgeVisibilityMode.SHOW) else Direction.DpadRight(BadgeVisibilityMode.SHOW))
    }

    override fun onCleared() {
        sleepTimerTask?.let { handler.removeCallbacks(it) }
        sleepTimerTask = null
        controller?.release()
        controller = null
        super.onCleared()
    }

    companion object {
        /** A list older than this is refreshed in the background when the screen resumes. */
        const val REFRESH_INTERVAL_MS = 5 * 60_000L
    }
}

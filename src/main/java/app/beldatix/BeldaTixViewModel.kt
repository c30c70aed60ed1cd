package app.beldatix

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import timber.log.Timber
import com.elrenix.mobile.data.models.AudioAlbum
import com.elrenix.mobile.data.models.AudioTrack
import com.elrenix.mobile.playback.MediaPlaybackService
import app.session.Result as NetworkResult
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.repository.BeldaTixRepository
import com.elrenix.mobile.data.models.AudioGenre
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class BeldaTixViewModel(application: Application, @JvmField val repository: BeldaTixRepository) : AndroidViewModel(application) {

    /** Repeat of the play queue: off, the whole queue, or the current track. */
    enum class RepeatMode { NONE, ALL, ONE }

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    // --- Albums -------------------------------------------------------------

    private val _albums = MutableLiveData<List<AudioAlbum>>()
    val albumList: LiveData<List<AudioAlbum>> get() = _albums
    val albumSource: LiveData<List<AudioAlbum>> get() = _albums

    val _totalItems = MutableLiveData<Int>()

    @JvmField
    val genres = MutableLiveData<List<AudioGenre>>()
    val _genres: MutableLiveData<List<AudioGenre>> get() = genres

    /** The last album page loaded. */
    @JvmField
    var currentPage: Int = 1
    var _currentPlaylistPage: Int
        get() = currentPage
        set(value) { currentPage = value }

    @JvmField
    var hasMore: Boolean = true
    var _hasMorePages: Boolean
        get() = hasMore
        set(value) { hasMore = value }

    /** Genre filter of the album list; 0 is every genre. */
    @JvmField
    var genreId: Int = 0
    var currentGenreId: Int
        get() = genreId
        set(value) { genreId = value }

    @JvmField
    var performerId: Int = 0
    var currentPerformerId: Int
        get() = performerId
        set(value) { performerId = value }

    /** Album and track loads in flight; the stale refresh waits for both to be 0. */
    var albumLoads = 0
    var trackLoads = 0

    /** elapsedRealtime of the last full album load or stale check. */
    var lastRefreshMillis: Long = 0L
    var lastRefreshTime: Long
        get() = lastRefreshMillis
        set(value) { lastRefreshMillis = value }
    var lastSuccessfulLoadTime: Long
        get() = lastRefreshMillis
        set(value) { lastRefreshMillis = value }

    val refreshInFlight = AtomicBoolean(false)

    // --- Loading and errors -------------------------------------------------

    /** A load the screen waits on: the first album page of a filter, or an album's tracks. */
    @JvmField
    val isLoading = MutableLiveData(false)
    @JvmField
    val loading: MutableLiveData<Boolean> = isLoading
    @JvmField
    val loadingState: MutableLiveData<Boolean> = isLoading
    val _isLoading: MutableLiveData<Boolean> get() = isLoading
    val trackLoading: LiveData<Boolean> get() = isLoading

    /** A further album page loading behind the list already shown. */
    @JvmField
    val isLoadingMore = MutableLiveData(false)
    val refreshing: LiveData<Boolean> get() = isLoadingMore
    val _isRefreshing: MutableLiveData<Boolean> get() = isLoadingMore

    /** Whether the loading indicator follows the loads; off once the user left an album. */
    @JvmField
    val loadingEnabled = MutableLiveData(true)

    @JvmField
    val errorMessage = MutableLiveData<String?>()
    val _error: MutableLiveData<String?> get() = errorMessage
    val _errorMessage: MutableLiveData<String?> get() = errorMessage

    /** What the empty album grid says. */
    val emptyText: LiveData<String?> = errorMessage.map { it ?: "No albums found" }

    // --- The open album and its tracks ---------------------------------------

    @JvmField
    val selectedAlbum = MutableLiveData<AudioAlbum?>()
    @JvmField
    val currentAlbum: MutableLiveData<AudioAlbum?> = selectedAlbum
    val pendingAlbum: LiveData<AudioAlbum?> get() = selectedAlbum
    val _pendingAlbum: MutableLiveData<AudioAlbum?> get() = selectedAlbum
    val _currentAlbum: MutableLiveData<AudioAlbum?> get() = selectedAlbum

    /** Whether an album's track list is on screen; it follows the selected album. */
    @JvmField
    val showingTracks = MediatorLiveData(false).apply {
        addSource(selectedAlbum) { album -> if (value != (album != null)) value = album != null }
    }
    val isActive: LiveData<Boolean> get() = showingTracks

    /** The empty album state stays hidden while an album's tracks are shown. */
    @JvmField
    val hideEmpty: LiveData<Boolean> = showingTracks

    @JvmField
    val tracks = MutableLiveData<List<AudioTrack>>()
    val _tracks: MutableLiveData<List<AudioTrack>> get() = tracks
    val trackItems: LiveData<List<AudioTrack>> get() = tracks

    val _hasError = MutableLiveData(false)
    val trackError: LiveData<Boolean> get() = _hasError
    val trackErrorShown: MutableLiveData<Boolean> get() = _hasError

    var loadedAlbumId: String? = null

    /** Set while now playing covers the screen, so the album grid keeps its layout. */
    @JvmField
    val keepAppBarCollapsed = MutableLiveData(false)

    // --- Playback -----------------------------------------------------------

    /** The play queue: the playing album's playlist. */
    @JvmField
    val queue = MutableLiveData<List<AudioTrack>>()
    @JvmField
    val nowPlayingTracks: MutableLiveData<List<AudioTrack>> = queue
    val _playlist: MutableLiveData<List<AudioTrack>> get() = queue
    val _albumTracks: MutableLiveData<List<AudioTrack>> get() = queue

    /** The queue in shuffled order while shuffle is on; empty otherwise. */
    @JvmField
    var shuffledQueue: List<AudioTrack> = emptyList()

    var playlistAlbumId: String? = null
    var loadedPlaylistAlbumId: String?
        get() = playlistAlbumId
        set(value) { playlistAlbumId = value }

    val _playingAlbum = MutableLiveData<AudioAlbum?>()
    private val _currentlyPlaying: MutableLiveData<AudioAlbum?> get() = _playingAlbum

    @JvmField
    val currentTrack = MutableLiveData<AudioTrack?>()
    val nowPlaying: LiveData<AudioTrack?> get() = currentTrack
    val _currentTrack: MutableLiveData<AudioTrack?> get() = currentTrack
    private val _selectedTrack: MutableLiveData<AudioTrack?> get() = currentTrack

    val _currentTrackIndex = MutableLiveData<Int>()
    private val _currentPlaylistIndex: MutableLiveData<Int> get() = _currentTrackIndex

    /** Id of the track last asked for; a URL resolved for another id is stale. */
    private var currentTrackId: String? = null

    @JvmField
    val shuffleEnabled = MutableLiveData(false)
    val _shuffleEnabled: MutableLiveData<Boolean> get() = shuffleEnabled

    @JvmField
    val repeatMode = MutableLiveData(RepeatMode.NONE)

    val playing = MutableLiveData(false)

    /** Position and duration of the playing track, in milliseconds. */
    @JvmField
    val position = MutableLiveData(0)
    @JvmField
    val duration = MutableLiveData(0)

    /** Set to seek the playing track to that millisecond. */
    @JvmField
    val seekPosition = MutableLiveData<Int>()
    private val seekObserver = Observer<Int> { ms -> if (ms != null) audioPlayer.seekTo(ms.toLong()) }

    private val audioPlayerLazy = lazy { AudioPlaybackController(getApplication(), ControllerCallbacks(this)) }
    val audioPlayer: AudioPlaybackController by audioPlayerLazy

    // --- Sleep timer --------------------------------------------------------

    /** The countdown posted on [handler] while a sleep timer runs. */
    @JvmField
    var sleepTimerTask: Runnable? = null

    /** Milliseconds left on the sleep timer; null when none runs. */
    @JvmField
    val countdownRemaining = MutableLiveData<Long?>()

    init {
        seekPosition.observeForever(seekObserver)
    }

    fun appContext(): Application = getApplication()

    // --- Albums -------------------------------------------------------------

    /** The first pages of the album list for the current filters. */
    fun loadAlbumPage() {
        loadAlbums(genreId)
    }

    /** Reloads the album list from its first page with [genreId]. */
    @JvmOverloads
    fun loadAlbums(genreId: Int = this.genreId) {
        setLoading(true)
        albumLoads++
        viewModelScope.launch {
            try {
                loadAlbumsCoroutine(performerId, genreId, 1, true)
            } finally {
                albumLoads--
            }
        }
    }

    fun refreshAlbums() {
        loadAlbums(genreId)
    }

    fun setLoading(enabled: Boolean) {
        loadingEnabled.value = enabled
    }

    // --- Album and tracks ---------------------------------------------------

    /** Opens [album] and loads all its tracks. */
    fun loadTracks(album: AudioAlbum) {
        setLoading(true)
        if (album.id != loadedAlbumId) tracks.value = emptyList()
        selectedAlbum.value = album
        trackLoads++
        viewModelScope.launch {
            try {
                loadTracks(album.id)
            } finally {
                trackLoads--
            }
        }
    }

    fun setSelectedAlbum(album: AudioAlbum?) {
        selectedAlbum.value = album
    }

    fun setAlbumLoaded(loaded: Boolean) {
        if (showingTracks.value != loaded) showingTracks.value = loaded
    }

    fun setNowPlayingOpen(open: Boolean) {
        keepAppBarCollapsed.value = open
    }

    fun setExpanded(expanded: Boolean) {
        keepAppBarCollapsed.value = expanded
    }

    // --- Playback -----------------------------------------------------------

    /** Plays [track] from [album] (null keeps the playing album and its queue). */
    fun playTrack(track: AudioTrack, album: AudioAlbum?) {
        val previousTrack = currentTrack.value
        val previousAlbum = _playingAlbum.value
        val playingAlbum = album ?: previousAlbum
        currentTrackId = track.id
        currentTrack.value = track
        if (album != null) _playingAlbum.value = album
        audioPlayer.title = track.name
        audioPlayer.subtitle = track.performerName.ifEmpty { playingAlbum?.performerName.orEmpty() }
        // The notification offers next and previous for every queue track.
        audioPlayer.seekable = true
        audioPlayer.pausable = true
        viewModelScope.launch { playTrackCoroutine(track, album, previousTrack, previousAlbum) }
    }

    fun togglePlayPause() {
        val player = audioPlayer
        when {
            player.isPlaying() -> player.pause()
            player.prepared -> player.resume()
            else -> currentTrack.value?.let { playTrack(it, null) }
        }
    }

    fun handleControlClick() = togglePlayPause()

    fun playNext() = skip(1)

    fun playPrevious() = skip(-1)

    fun playPrev() = playPrevious()

    /** The order next and previous follow: the shuffled queue, else the queue, else the album's tracks. */
    private fun playOrder(): List<AudioTrack> {
        if (shuffleEnabled.value == true && shuffledQueue.isNotEmpty()) return shuffledQueue
        return queue.value.takeUnless { it.isNullOrEmpty() } ?: tracks.value.orEmpty()
    }

    /**
     * Moves [step] tracks through the play order. Past either end it wraps with repeat ALL; with
     * repeat off, next stops at the last track and previous restarts the first.
     */
    private fun skip(step: Int) {
        val order = playOrder()
        if (order.isEmpty()) return
        val index = order.indexOfFirst { it.id == currentTrack.value?.id }
        var target = index + step
        if (target !in order.indices) {
            when {
                repeatMode.value == RepeatMode.ALL || index < 0 -> target = Math.floorMod(target, order.size)
                step < 0 -> {
                    audioPlayer.seekTo(0)
                    return
                }
                else -> return
            }
        }
        playTrack(order[target], null)
    }

    /** A track played to its end: repeat ONE plays it again, otherwise the order goes on. */
    fun onTrackCompleted() {
        val track = currentTrack.value ?: return
        if (repeatMode.value == RepeatMode.ONE) {
            audioPlayer.isCompleted = false
            audioPlayer.play(0, track.streamUrl)
        } else {
            skip(1)
        }
    }

    // --- Sleep timer --------------------------------------------------------

    fun cancelSleepTimer() {
        sleepTimerTask?.let { handler.removeCallbacks(it) }
        sleepTimerTask = null
        countdownRemaining.value = null
    }

    /** The sleep timer ran out: playback pauses. */
    fun onCountdownFinished() {
        cancelSleepTimer()
        audioPlayer.pausePlayback()
    }

    override fun onCleared() {
        seekPosition.removeObserver(seekObserver)
        sleepTimerTask?.let { handler.removeCallbacks(it) }
        if (audioPlayerLazy.isInitialized()) audioPlayer.stop()
        super.onCleared()
    }

    /** The player's events, turned into the view model's state. */
    class ControllerCallbacks(private val vm: BeldaTixViewModel) : AudioPlaybackController.PlaybackListener {
        override fun onClosed() = vm.playPrevious()

        override fun onNext() = vm.playNext()

        override fun onProgress(currentMs: Int, totalMs: Int) {
            vm.position.value = currentMs
            vm.duration.value = totalMs
        }

        override fun onReady() = vm.onTrackCompleted()

        override fun onError(message: String?) {
            vm.errorMessage.value = "Failed to play: ${message ?: "playback error"}"
        }

        override fun onPlayingChanged(isPlaying: Boolean) {
            vm.playing.value = isPlaying
        }
    }

    private suspend fun playTrackCoroutine(
        track: AudioTrack,
        album: AudioAlbum?,
        previousTrack: AudioTrack?,
        previousAlbum: AudioAlbum?
    ) {
        Timber.i("BeldaTixViewModel: Playing track: ${track.name}")

        // Load playlist if not already loaded for this album
        if (album != null && (_albumTracks.value.isNullOrEmpty() || loadedPlaylistAlbumId != album.id)) {
            loadPlaylist(album.id)
        }

        // Set playlist index
        val playlist = _albumTracks.value ?: _tracks.value ?: emptyList()
        val index = playlist.indexOfFirst { it.id == track.id }
        // A track missing from the playlist leaves the previous index unchanged.
        if (index >= 0) {
            _currentPlaylistIndex.value = index
        }

        // No request is made here. An empty stream URL becomes an Error, which reverts the
        // selection below.
        val playbackResult = try {
            val streamUrl = track.streamUrl
            if (streamUrl.isEmpty()) {
                Timber.e("BeldaTixRepository: No stream URL for track ${track.name}")
                NetworkResult.Error(Exception("No stream URL available"))
            } else {
                Timber.i("BeldaTixRepository: Using direct stream URL for track: ${track.name}")
                NetworkResult.Success(streamUrl)
            }
        } catch (e: Exception) {
            Timber.e(e, "BeldaTixRepository: Error getting playback URL")
            NetworkResult.Error(e)
        }

        when (playbackResult) {
            is NetworkResult.Success -> {
                // Another track was selected while the URL was being resolved
                if (currentTrackId != track.id) {
                    Timber.i("BeldaTixViewModel: Discarding stale playback URL for ${track.name}")
                    return
                }
                Timber.i("BeldaTixViewModel: Got playback URL: ${playbackResult.data}")
                // Forward stream URL to player
                val streamUrl = playbackResult.data
                // Same stream playing: nothing to do. Same stream paused: resume at the current
                // position. Otherwise restart from 0 with the completion flag cleared.
                val sameUrl = streamUrl == audioPlayer.currentUrl
                if (sameUrl && audioPlayer.isPlaying()) {
                    // Already playing this stream
                } else if (sameUrl && audioPlayer.isPaused) {
                    audioPlayer.resume()
                } else {
                    audioPlayer.currentUrl = streamUrl
                    audioPlayer.startPosition = 0
                    audioPlayer.isCompleted = false
                    audioPlayer.play(0, streamUrl)
                }
                // Started in all three branches, including when the stream was already playing.
                MediaPlaybackService.ServiceStarter.start(appContext())
                // Log playback start
                try {
                    // With no token, the playback-start log line is skipped.
                    if (repository.tokenManager.getToken() == null) {
                        NetworkResult.Error(Exception("No token"))
                    } else {
                        Timber.i("BeldaTixRepository: Logging playback start for track ${track.id}: ${track.name}")
                        NetworkResult.Success(Unit)
                    }
                } catch (e: Exception) {
                    Timber.e(e, "BeldaTixRepository: Error logging playback")
                    NetworkResult.Error(e)
                }
            }
            is NetworkResult.Error -> {
                _error.value = "Failed to play: ${playbackResult.exception.message}"
                Timber.e(playbackResult.exception, "BeldaTixViewModel: Error getting playback URL")
                // Cleared so that URLs still resolving for this track count as stale; the
                // selection falls back to the previous track and album.
                currentTrackId = null
                _selectedTrack.value = previousTrack
                _currentlyPlaying.value = previousAlbum
            }
        }
    }

    suspend fun loadAlbumsCoroutine(
        performerId: Int,
        genreId: Int,
        startPage: Int,
        forceRefresh: Boolean
    ) {
        // Only a forced refresh resets paging and filters. A plain load just shows the refreshing
        // indicator.
        if (forceRefresh) {
            _isLoading.value = true
            _isRefreshing.value = false
            _currentPlaylistPage = 1
            currentGenreId = genreId
            currentPerformerId = performerId
            _hasMorePages = true
        } else {
            _isRefreshing.value = true
        }
        Timber.i(
            "BeldaTixViewModel: Loading albums - performer=$performerId, genre=$genreId, startPage=$startPage (loading 3 pages)"
        )

        val newAlbums = mutableListOf<AudioAlbum>()
        var totalCount = 0
        var hasMorePages = true
        var lastError: Throwable? = null

        // Loads up to 3 pages of 14 albums. It stops at the first short page or error, and keeps
        // any pages already loaded.
        for (i in 0 until 3) {
            if (!hasMorePages) break
            val page = startPage + i

            val result = repository.getAlbums(performerId, genreId, 0, page)

            when (result) {
                is NetworkResult.Success -> {
                    val pageAlbums = result.data.albums
                    totalCount = result.data.totalItems
                    newAlbums.addAll(pageAlbums)
                    // A page with fewer than 14 albums is taken as the last one.
                    hasMorePages = pageAlbums.size >= 14
                    Timber.i("BeldaTixViewModel: Page $page loaded ${pageAlbums.size} albums")
                }
                is NetworkResult.Error -> {
                    lastError = result.exception
                    Timber.e(lastError, "BeldaTixViewModel: Error loading page $page")
                    break
                }
            }
        }

        // Update state with all loaded albums
        if (newAlbums.isNotEmpty()) {
            // Replace on refresh, otherwise merge with the albums already shown
            if (forceRefresh) {
                _albums.value = newAlbums
            } else {
                // The next pages follow the albums already shown.
                _albums.value = (_albums.value ?: emptyList()) + newAlbums
            }
            _totalItems.value = totalCount

            // Track the last page we loaded
            _currentPlaylistPage = startPage + (newAlbums.size / 14).coerceAtLeast(1) - 1

            // Check if there are more pages
            // hasMorePages is true from the loop only if we loaded full pages
            // Also require that all three pages came back full
            _hasMorePages = hasMorePages && newAlbums.size >= 42

            _error.value = null

            // Remember when the last full refresh finished
            if (forceRefresh) {
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect it.
                lastSuccessfulLoadTime = SystemClock.elapsedRealtime()
            }

            Timber.i(
                "BeldaTixViewModel: Loaded ${newAlbums.size} albums total, hasMore=$_hasMorePages"
            )
        } else if (lastError != null) {
            _error.value = "Failed to load albums: ${lastError.message}"
        } else if (forceRefresh) {
            // The new filter has no albums: clear the previous filter's list
            _albums.value = emptyList()
            _totalItems.value = totalCount
            _hasMorePages = false
            _error.value = null
        }

        // Both flags are reset on every path, including errors.
        _isLoading.value = false
        _isRefreshing.value = false
    }

}

package app.beldatix

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import timber.log.Timber
import com.elrenix.mobile.data.models.AudioAlbum
import com.elrenix.mobile.data.models.AudioTrack
import com.elrenix.mobile.playback.MediaPlaybackService
import app.session.Result as NetworkResult

class BeldaTixViewModel : ViewModel() {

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
        val playlist = _albumTracks.value ?: _favoritesTracks.value ?: emptyList()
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
                MediaPlaybackService.start(appContext())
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

    private suspend fun loadAlbumsCoroutine(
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

            val result = repository.getFavoritesAlbums(performerId, genreId, 0, page)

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
                // New albums go in front of the ones already shown.
                _albums.value = newAlbums + (_albums.value ?: emptyList())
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
        }

        // Both flags are reset on every path, including errors.
        _isLoading.value = false
        _isRefreshing.value = false
    }

}

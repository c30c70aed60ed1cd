package app.beldatix

import com.elrenix.mobile.data.models.AudioTrack
import logging.AppLogger
import app.session.Result

public suspend fun BeldaTixViewModel.loadTracks(albumId: String) {
    // These flags are set before the first fetch, even for a load that later turns out to be
    // stale.
    _isLoading.value = true
    _hasError.value = false
    AppLogger.debug("BeldaTixViewModel: Loading tracks for album: $albumId")

    // Fetch all pages to get the full track list
    val allTracks = mutableListOf<AudioTrack>()
    var page = 1
    var totalFromResult = 0

    while (true) {
        when (val result = repository.getTracks(albumId, page)) {
            is Result.Success -> {
                allTracks.addAll(result.data.tracks)
                totalFromResult = result.data.totalItems
                AppLogger.debug("BeldaTixViewModel: Page $page loaded ${result.data.tracks.size} tracks, total=$totalFromResult")
                // Paging stops once the count reaches the server's total. For example, pages of
                // 20, 20 and 5 against totalItems 45 end after page 3; a total of 0 stops after
                // page 1.
                if (allTracks.size >= totalFromResult || result.data.tracks.isEmpty()) break
                page++
                continue
            }
            is Result.Failure -> {
                // First-page failures mean the *whole* load failed —
                // surface error state. Subsequent page failures keep the
                // tracks we already have and still clear isLoading.
                // Only commit error UI if this load is still for the
                // album currently displayed.
                if (page == 1 && albumId == _currentAlbum.value?.id) {
                    _tracks.value = emptyList()
                    _errorMessage.value = "Failed to load tracks: ${result.exception.message}"
                    _hasError.value = true
                    AppLogger.error(result.exception, "BeldaTixViewModel: Error loading tracks")
                }
                break
            }
        }
    }

    // An empty result commits nothing, so the previously shown tracks stay in the list.
    if (allTracks.isNotEmpty()) {
        if (albumId != _currentAlbum.value?.id) {
            // currentAlbum may have moved away from this album
            // mid-flight. Drop the result so we don't leave an
            // unrelated album's tracks in the list.
            AppLogger.debug(
                "BeldaTixViewModel: Dropping stale loadTracks result " +
                    "for album $albumId (current = ${_currentAlbum.value?.id})"
            )
        } else {
            _tracks.value = allTracks
            loadedAlbumId = albumId
            _errorMessage.value = null
            _hasError.value = false
            AppLogger.debug("BeldaTixViewModel: Loaded total ${allTracks.size} tracks for album $albumId")
        }
    }

    // This is reached on success, stale and failure paths alike, so the loading flag is cleared
    // after each completed load.
    _isLoading.value = false
}

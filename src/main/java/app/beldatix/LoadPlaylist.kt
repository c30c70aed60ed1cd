/*
 * Fetches an album's playlist and, only if that album is still the one playing, publishes it,
 * records its id and rebuilds the shuffle queue when shuffle is on; on failure the loaded tracks
 * stand in as the playlist.
 */
package app.beldatix

import logging.AppLogger
import app.session.Result

suspend fun BeldaTixViewModel.loadPlaylist(albumId: String) {
    AppLogger.debug("BeldaTixViewModel: Loading playlist for album: $albumId")
    when (val result = repository.getPlaylist(albumId)) {
        is Result.Success -> {
            // Same album-id guard as loadTracks: drop if no longer playing.
            if (_playingAlbum.value?.id != albumId) {
                AppLogger.debug(
                    "BeldaTixViewModel: Dropping stale loadPlaylist for $albumId " +
                        "(playing = ${_playingAlbum.value?.id})"
                )
                return
            }
            _playlist.value = result.data
            playlistAlbumId = albumId
            if (_shuffleEnabled.value == true) {
                shuffledQueue = result.data.shuffled()
            }
            _currentTrack.value?.let { current ->
                val pos = result.data.indexOfFirst { it.id == current.id }
                // indexOfFirst returns -1 when the current track is absent, so the old index is
                // kept; a match at position 3 sets the index to 3.
                if (pos >= 0) {
                    _currentTrackIndex.value = pos
                }
            }
            AppLogger.debug("BeldaTixViewModel: Loaded playlist with ${result.data.size} tracks for album $albumId")
        }
        is Result.Failure -> {
            // Same album-id guard for the fallback path: don't
            // overwrite a different album's tracks if tapped mid-failure.
            if (_playingAlbum.value?.id != albumId) return
            // With no tracks loaded, the fallback playlist is empty rather than null.
            val currentTracks = _tracks.value ?: emptyList()
            _playlist.value = currentTracks
            playlistAlbumId = albumId
            if (_shuffleEnabled.value == true) {
                shuffledQueue = currentTracks.shuffled()
            }
            AppLogger.error(result.exception, "BeldaTixViewModel: Error loading playlist for $albumId, using tracks")
        }
    }
}

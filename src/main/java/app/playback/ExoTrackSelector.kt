/*
 * Applies an audio or subtitle choice in the ExoPlayer fragment, branching on the fragment's
 * trackType rather than on the track. It then rebuilds the cached list so only entries with the
 * chosen id are marked selected, and redraws the menu.
 */
package app.playback

import logging.AppLogger
import com.elrenix.mobile.data.models.TrackInfo
import com.elrenix.mobile.data.models.TrackType

/**
 * Select an audio or subtitle track
 */
internal fun ExoPlaybackFragment.selectTrack(track: TrackInfo) {
    try {
        // Any type other than AUDIO or SUBTITLE changes nothing but still reaches
        // refreshTrackMenu.
        when (trackType) {
            TrackType.AUDIO -> {
                selectAudioTrack(track)
                // Example: ids 1, 2, 3 with track.id 2 give false, true, false, and other fields
                // are kept in each copy.
                audioTracks = audioTracks.map { it.copy(isSelected = it.id == track.id) }
                trackAdapter?.c(audioTracks)
                AppLogger.d("ExoPlayerPlaybackFragment: Selected audio track ${track.id}: ${track.name}")
                showStatus("Audio: ${track.name}")
            }
            TrackType.SUBTITLE -> {
                selectSubtitleTrack(track)
                subtitleTracks = subtitleTracks.map { it.copy(isSelected = it.id == track.id) }
                trackAdapter?.c(subtitleTracks)
                AppLogger.d("ExoPlayerPlaybackFragment: Selected subtitle track ${track.id}: ${track.name}")
                showStatus("Subtitle: ${track.name}")
            }
            else -> {}
        }
    } catch (e: Exception) {
        AppLogger.e(e, "ExoPlayerPlaybackFragment: Error selecting track")
        showStatus("Error selecting track")
    }

    // Runs after success, after a caught exception or after an unmatched type.
    refreshTrackMenu()
}

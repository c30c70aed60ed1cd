/*
 * Applies an audio or subtitle choice to the LibVLC player, branching on currentCategory, and
 * records it in up to three places. The choice goes to the player, to selectedAudio or
 * selectedSubtitle with a timestamp, and, when shouldPersistTrack allows and streamUrl is set, to
 * playbackPositionManager keyed by that URL. A subtitle id of -1 turns subtitles off and is stored
 * as -2 with no label. The cached list is then rebuilt with matching ids marked selected, and
 * refreshTrackMenu runs after success or a caught exception.
 */
package app.playback

import logging.AppLogger
import app.session.LanguageTrackHelper
import app.session.TrackSelectionState
import com.elrenix.mobile.data.models.TrackInfo
import com.elrenix.mobile.data.models.TrackType

/**
 * Select an audio or subtitle track
 */
internal fun LibVlcPlaybackFragment.selectTrack(track: TrackInfo) {
    // Without a player nothing happens, not even the menu refresh at the end.
    val mp = mediaPlayer ?: return

    try {
        when (currentCategory) {
            TrackType.AUDIO -> {
                mp.setAudioTrack(track.id)
                // The same audioOption is highlighted whichever audio track was chosen.
                highlightAudioOption(audioOption)
                audioTrackSelected = true
                val label = LanguageTrackHelper.formatTrackLabel(track.language, track.name)
                selectedAudio = TrackSelectionState.SavedTrackSelection(
                    trackId = track.id,
                    label = label,
                    timestamp = System.currentTimeMillis(),
                    isDisabled = false,
                )
                if (shouldPersistTrack()) {
                    streamUrl?.let { url ->
                        playbackPositionManager.saveAudioSelection(track.id, url, label)
                    }
                }
                audioTracks = audioTracks.map { it.copy(isSelected = it.id == track.id) }
                trackAdapter?.c(audioTracks)
                AppLogger.d("LibVlcPlaybackFragment: Selected audio track ${track.id}: ${track.name}")
                showSubtitleInfo("Audio: ${track.name}")
            }
            TrackType.SUBTITLE -> {
                // The -1 id itself is still passed to setSpuTrack.
                val disableSubtitles = track.id == -1
                mp.setSpuTrack(track.id)
                subtitleTrackSelected = true
                if (disableSubtitles) {
                    // The off state is recorded and persisted as -2, not -1, and
                    // highlightSubtitleOption is not called on this path.
                    subtitleTrackId = -2
                    selectedSubtitle = TrackSelectionState.SavedTrackSelection(
                        trackId = -2,
                        label = null,
                        timestamp = System.currentTimeMillis(),
                        isDisabled = true,
                    )
                    if (shouldPersistTrack()) {
                        streamUrl?.let { url ->
                            playbackPositionManager.saveSubtitleSelection(-2, url, null)
                        }
                    }
                } else {
                    subtitleTrackId = track.id
                    highlightSubtitleOption(subtitleOption)
                    val label = LanguageTrackHelper.formatTrackLabel(track.language, track.name)
                    selectedSubtitle = TrackSelectionState.SavedTrackSelection(
                        trackId = track.id,
                        label = label,
                        timestamp = System.currentTimeMillis(),
                        isDisabled = false,
                    )
                    if (shouldPersistTrack()) {
                        streamUrl?.let { url ->
                            playbackPositionManager.saveSubtitleSelection(track.id, url, label)
                        }
                    }
                }
                // In the off case, only an entry whose id is -1 becomes selected.
                subtitleTracks = subtitleTracks.map { it.copy(isSelected = it.id == track.id) }
                trackAdapter?.c(subtitleTracks)
                AppLogger.d("LibVlcPlaybackFragment: Selected subtitle track ${track.id}: ${track.name}")
                showSubtitleInfo("Subtitle: ${track.name}")
            }
            else -> {}
        }
    } catch (e: Exception) {
        AppLogger.e(e, "LibVlcPlaybackFragment: Error selecting track")
        showSubtitleInfo("Error selecting track")
    }

    // Reached after success or a caught exception, but never when mediaPlayer was null.
    refreshTrackMenu()
}

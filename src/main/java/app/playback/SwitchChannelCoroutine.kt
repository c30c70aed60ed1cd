/*
 * Switches the live channel on an ExoPlaybackFragment by fetching a playback link for slugOrId
 * from the application's repository. On success it stops the player, resets per-item track state,
 * loads and plays the new URI, updates the stream fields and the title, then passes the index, URL
 * and name to PlaybackActivity. If there is no repository or the lookup fails, the player is left
 * alone and only the title is restored.
 */
package app.playback

import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import logging.AppLogger
import app.session.LanguageTrackHelper
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.ui.playback.PlaybackActivity

/**
 * Switches TV live channels.
 * Fetches a fresh playback link and swaps the media.
 */
internal suspend fun ExoPlaybackFragment.switchChannel(channelIndex: Int, slugOrId: String, targetIndex: Int, displayName: String) {
    // Fetch fresh playback URL
    val repo = (requireActivity().application as? ShowBoxApplication)
        ?.billingLazy
        ?.value

    if (repo == null) {
        AppLogger.w("switchChannel: ChannelRepository unavailable")
        // The title falls back from the name at channelIndex, to streamTitle, to a fixed label, so
        // an out-of-range index such as -1 still shows text.
        playbackTitle?.text = channelNames.getOrNull(channelIndex) ?: streamTitle ?: "Live TV"
        return
    }

    val playBlock = repo.getPlaybackLink(slugOrId)
    val result = playBlock.getOrNull()

    if (result == null) {
        val error = playBlock.exceptionOrNull()
        AppLogger.w(error, "switchChannel: getPlaybackLink failed")
        playbackTitle?.text = channelNames.getOrNull(channelIndex) ?: streamTitle ?: "Live TV"
        Toast.makeText(
            requireContext(),
            R.string.playback_error,
            Toast.LENGTH_SHORT,
        ).show()
        return
    }

    // The index is set before the swap, so it stays updated even if the swap below throws and is
    // only logged.
    currentChannelIndex = targetIndex

    // Reset all per-media-item track state before swapping media.
    exoPlayer?.let { p ->
        try {
            p.stop()
            readyHandled = false
            subtitleTrackSelected = false
            audioTrackSelected = false
            // -1 is below any real track count, so it cannot match the new item's count.
            lastTrackCount = -1
            savedSubtitleSelection = null
            savedAudioSelection = null
            val pref = languagePreference
            // Rebuild overrides for the new item against its OWN tracks.
            p.trackSelectionParameters = p.trackSelectionParameters.buildUpon().apply {
                // Old overrides refer to the previous item's tracks, so they are dropped before
                // the new item loads.
                clearOverrides()
                // Only LANGUAGE mode enables text tracks with preferred languages; a null
                // preference or any other mode disables them.
                if (pref != null && pref.mode == LanguageTrackHelper.PreferenceMode.LANGUAGE) {
                    setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    setPreferredTextLanguages(*pref.languages.toTypedArray())
                } else {
                    setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                }
            }.build()
            p.setMediaItem(MediaItem.fromUri(result))
            p.prepare()
            p.play()
        } catch (e: Exception) {
            AppLogger.e(e, "switchMediaUrl: failed to swap media")
        }
    }

    streamUrl = result
    streamTitle = displayName

    playbackTitle?.text = displayName

    // Persist the selected channel to the activity
    (activity as? PlaybackActivity)
        ?.commitLiveChannel(targetIndex, result, displayName)
}

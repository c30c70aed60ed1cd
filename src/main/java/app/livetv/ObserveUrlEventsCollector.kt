/*
 * Listens for URL events from the channel view model while the fragment's view is at least
 * STARTED, and handles each one by its kind. A PREVIEW event resets and restarts the inline
 * preview player. A PLAY event opens the full-screen player. An ERROR event sets the repository
 * and view-model error flags and then shows the message. The preview controller is read again for
 * every event, so it may be null when the fragment has no inline preview.
 */
package app.livetv

import android.view.View
import android.widget.Toast
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.Lifecycle
import app.auth.ChannelRepository
import app.ui.main.ChannelViewModel
import timber.log.Timber
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/**
 * Collects [ChannelViewModel] URL events and routes them to the preview player
 * or the full-screen player.
 */
internal class ObserveUrlEventsCollector(private val fragment: MobileLiveTvFragment) {

    /**
     * Lets the collector be called like a function; it suspends for as long as observe does.
     */
    suspend operator fun invoke() = observe()

    suspend fun observe() {
        // The collect block is cancelled when the view drops below STARTED and launched again when
        // it returns, so no events are handled while the view is stopped.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.channelViewModel.events.collect { event ->
                val preview = fragment.previewController
                when (event.kind) {
                    ChannelViewModel.UrlEvent.Kind.PREVIEW -> {
                        // Inline preview: only play if the selected channel matches
                        if (preview != null && event.channelId == fragment.selectedChannel?.id) {
                            val url = event.url
                            // A PREVIEW event with a null URL is ignored without feedback, unlike
                            // PLAY, which shows a toast.
                            if (url != null) {
                                val channelName = fragment.selectedChannel?.name ?: ""
                                val channelId = event.channelId
                                // The controller is reset before its channel ids and prepared flag
                                // are written, so these new values are the last ones set for this
                                // stream.
                                preview.reset(false)
                                preview.loadedChannelId = channelId
                                preview.currentChannelId = channelId
                                preview.isPrepared = false
                                preview.channelNameView.apply {
                                    text = channelName
                                    visibility = View.VISIBLE
                                }
                                preview.loadingIndicator.visibility = View.VISIBLE
                                preview.errorView.visibility = View.GONE
                                preview.retryButton.visibility = View.GONE
                                preview.thumbnailView.visibility = View.GONE
                                preview.playerContainer.apply {
                                    visibility = View.VISIBLE
                                    // 16:9, since 16 / 9 ≈ 1.7777778.
                                    setAspectRatio(1.7777778f)
                                }
                                val engine = preview.settings.prefs.getString("playback_engine", "exoplayer")
                                // Any stored value other than "exoplayer" selects VLC, and a null
                                // preference falls back to ExoPlayer, so a setting of "vlc" gives
                                // Vlc and a missing setting gives Exo.
                                val useExo = (engine ?: "exoplayer") == "exoplayer"
                                Timber.w("LiveTvPreviewController: loadStream ch=" + channelId + " engine=" + (if (useExo) "Exo" else "Vlc"))
                                try {
                                    if (useExo) {
                                        preview.playWithExo(url)
                                    } else {
                                        preview.playWithVlc(url)
                                    }
                                    // The timeout watcher starts only when the engine call
                                    // returned without throwing.
                                    preview.timeoutWatcher.start()
                                } catch (e: Throwable) {
                                    Timber.e(e, "LiveTvPreviewController: failed to start engine")
                                    preview.showError("Could not start preview")
                                }
                            }
                        }
                    }
                    ChannelViewModel.UrlEvent.Kind.PLAY -> {
                        if (event.url != null) {
                            // If no channel is selected, the previously stored name is kept.
                            fragment.selectedChannelName = fragment.selectedChannel?.name
                                ?: fragment.selectedChannelName
                            fragment.openPlayer(event.url)
                        } else {
                            Toast.makeText(fragment.requireContext(), "Channel unavailable", Toast.LENGTH_SHORT).show()
                        }
                    }
                    ChannelViewModel.UrlEvent.Kind.ERROR -> {
                        // Both error flags are set before the channel check, so an error is
                        // recorded even when it belongs to a channel other than the one shown.
                        ChannelRepository.hadStreamError = true
                        fragment.channelViewModel.setErrorState(true)
                        if (preview != null) {
                            // Inline preview error — show in-player error overlay
                            if (event.channelId == fragment.selectedChannel?.id) {
                                preview.showError(event.message ?: "Stream unavailable")
                            }
                        } else {
                            Toast.makeText(
                                fragment.requireContext(),
                                event.message ?: "Channel unavailable",
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                }
            }
        }
    }
}

package app.ui.main

import timber.log.Timber
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

private suspend fun ChannelViewModel.getPlaybackLink(url: String) {
    // The previous error is cleared before each request.
    loading.value = true
    error.value = null

    try {
        // Only the timeout is caught here; other exceptions propagate after the finally block.
        val result = withTimeout(15000L) {
            repository.getPlaybackLink(url)
        }
        result.onSuccess { playbackUrl ->
            Timber.i("ChannelViewModel: Got playback URL")
            _playbackUrl.value = playbackUrl
        }
        result.onFailure { e ->
            Timber.e(e, "ChannelViewModel: Failed to get playback link")
            error.value = e.message
        }
    } catch (_: TimeoutCancellationException) {
        Timber.w("ChannelViewModel: getPlaybackLink timed out after 15s")
        error.value = "Timed out"
    } finally {
        // Runs on success, failure, timeout and cancellation, so loading never stays true.
        loading.value = false
    }
}

/**
 * The block a channel tap launches when there is no preview pane: fetches the playback link for
 * [cmd] into the view model's stream URL. [completion] is unused (the launch supplies its own).
 */
class PlaybackLinkCoroutine(
    private val viewModel: ChannelViewModel,
    private val cmd: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.getPlaybackLink(cmd)
}

/*
 * Resolves a channel's stream command into a playback URL and reports the outcome through
 * playbackState: the given status with the URL on success, or FAILED with a message on a blank
 * URL, a failed result, a timeout or an unexpected error.
 */
package app.ui.main

import android.util.Log
import app.auth.ChannelRepository
import app.ui.main.ChannelViewModel.ChannelPlaybackState
import app.ui.main.ChannelViewModel.ChannelStatus
import timber.log.Timber
import com.elrenix.mobile.data.models.Channel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

// Requests the stream URL (with a 15s timeout) and emits the resulting playback state
internal suspend fun ChannelViewModel.requestUrl(channel: Channel, status: ChannelViewModel.ChannelStatus) {
        try {
            // Prefer the cached stream command when there is one
            val cached = ChannelRepository.ChannelCache.getStreamCommand(channel.id)
            // The channel's own streamCmd is used only when the cache has no command for this
            // channel id.
            val cmd = cached ?: channel.streamCmd
            // Logs only when the cached command differs from the channel's own.
            if (cmd != channel.streamCmd) {
                Log.w(
                        "LiveTvFreshness",
                        "livetv_url_refreshed channel=${channel.id}"
                )
            }
            // After 15000 ms this throws TimeoutCancellationException, which the first catch turns
            // into a "Timed out" FAILED state.
            val result = withTimeout(15000L) {
                repository.getPlaybackLink(cmd)
            }
            // getOrNull is null on failure, so this block runs only on success; onFailure below
            // covers the other case.
            result.getOrNull()?.let { url ->
                if (url.isNotBlank()) {
                    playbackState.emit(
                            ChannelPlaybackState(channel.id, url, status)
                    )
                } else {
                    // A blank URL counts as a failure rather than a playable stream.
                    playbackState.emit(
                            ChannelPlaybackState(
                                    channel.id,
                                    null,
                                    ChannelStatus.FAILED,
                                    "Stream unavailable"
                            )
                    )
                }
            }
            result.onFailure { e ->
                playbackState.emit(
                        ChannelPlaybackState(
                                channel.id,
                                null,
                                ChannelStatus.FAILED,
                                e.message ?: "Error"
                        )
                )
            }
        } catch (_: TimeoutCancellationException) {
            playbackState.emit(
                    ChannelPlaybackState(
                            channel.id,
                            null,
                            ChannelStatus.FAILED,
                            "Timed out"
                    )
            )
        } catch (e: CancellationException) {
            // TimeoutCancellationException is a CancellationException, so its catch must come
            // first; any other cancellation is rethrown so the coroutine still cancels instead of
            // emitting FAILED.
            throw e
        } catch (e: Throwable) {
            // Anything else is logged and reported as FAILED, with "Error" when it has no message.
            Timber.e(e, "ChannelViewModel: requestUrl unexpected error")
            playbackState.emit(
                    ChannelPlaybackState(
                            channel.id,
                            null,
                            ChannelStatus.FAILED,
                            e.message ?: "Error"
                    )
            )
        }
    }

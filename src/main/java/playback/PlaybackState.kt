package playback

/**
 * One snapshot of the active player for the media session and its notification; the controllers
 * build it positionally, MediaPlaybackService reads it by name.
 *
 * [source] is true while an app player is the source of the media; [showNext] and [showPrevious]
 * add those actions to the notification. [position] and [duration] are milliseconds.
 */
data class PlaybackState(
    val mediaTitle: String,
    val mediaSubtitle: String,
    val playbackState: PlaybackStatus,
    val source: Boolean,
    val showNext: Boolean,
    val showPrevious: Boolean,
    val position: Int = 0,
    val duration: Int = 0,
)

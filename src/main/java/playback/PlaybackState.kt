package playback

/**
 * What a player control is doing. The media service and its notification read it as
 * `PlaybackStatus` (MediaPlaybackService imports it under that name).
 */
enum class PlaybackState {
    PLAYING,
    PAUSED,
    BUFFERING,
}

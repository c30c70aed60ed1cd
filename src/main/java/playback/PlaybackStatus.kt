package playback

/**
 * What a player control is doing, as the media service and its notification read it.
 */
enum class PlaybackStatus {
    PLAYING,
    PAUSED,
    BUFFERING,
}

package com.elrenix.mobile.data.models

/**
 * Playback URL result
 */
data class PlaybackResult(
    val playbackUrl: String = "",
    val subtitleFiles: List<SubtitleFile> = emptyList()
)

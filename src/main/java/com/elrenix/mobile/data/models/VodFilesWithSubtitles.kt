package com.elrenix.mobile.data.models

/**
 * VOD video files together with their subtitle files.
 */
data class VodFilesWithSubtitles(
    val videoFiles: List<VodFile> = emptyList(),
    val subtitleFiles: List<SubtitleFile> = emptyList()
)

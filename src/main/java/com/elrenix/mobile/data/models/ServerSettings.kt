package com.elrenix.mobile.data.models

import com.google.gson.annotations.SerializedName

/**
 * Server-side settings (subtitle appearance, default languages, playback and buffering options, VOD view mode).
 */
data class ServerSettings(
    @SerializedName("subtitleSize") val subtitleSize: Int?,
    @SerializedName("subtitleColor") val subtitleColor: String?,
    @SerializedName("subtitleBackground") val subtitleBackground: String?,
    @SerializedName("subtitleBackgroundColor") val subtitleBackgroundColor: String?,
    @SerializedName("defaultAudioLanguage") val defaultAudioLanguage: String?,
    @SerializedName("defaultSubtitleLanguage") val defaultSubtitleLanguage: String?,
    @SerializedName("autoPlayNext") val autoPlayNext: Boolean?,
    @SerializedName("resumePlayback") val resumePlayback: Boolean?,
    @SerializedName("tvBufferMs") val tvBufferMs: Int?,
    @SerializedName("vodBufferMs") val vodBufferMs: Int?,
    @SerializedName("videoDecoder") val videoDecoder: String?,
    @SerializedName("audioSyncDelayMs") val audioSyncDelayMs: Int?,
    @SerializedName("vodViewMode") val vodViewMode: String?
)

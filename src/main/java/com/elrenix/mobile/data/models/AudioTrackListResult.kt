/*
 * Pairs one page of audio tracks with the overall track count.
 */
package com.elrenix.mobile.data.models

data class AudioTrackListResult(val tracks: List<AudioTrack>, val totalItems: Int)

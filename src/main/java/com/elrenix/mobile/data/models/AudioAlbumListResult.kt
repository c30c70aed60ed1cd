package com.elrenix.mobile.data.models

/** A list of albums together with the total item count. */
data class AudioAlbumListResult(
    val albums: List<AudioAlbum>,
    val totalItems: Int,
)

/*
 * Pairs a list of karaoke songs with a separate total item count.
 */
package com.elrenix.mobile.data.models

data class KaraokeSongListResult(
    val songs: List<KaraokeSong>,
    val totalItems: Int
)

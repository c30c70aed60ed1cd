package app.session

/** The audio or subtitle track a viewer chose for one stream, as the players keep and restore it. */
object TrackSelectionState {

    /** [trackId] is the player's id (-2 = subtitles turned off, with [isDisabled] set). */
    data class SavedTrackSelection(
        val trackId: Int,
        val label: String?,
        val timestamp: Long,
        val isDisabled: Boolean,
    )
}
